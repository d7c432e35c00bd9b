package com.example.myspellsaddon.entity.ai;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * While a summon is being added to the level, a cancelled join is let through, so another mod's
 * spawn rules cannot swallow a summon the player cast. Spawns are protected between
 * {@link #beginProtectedSpawn()} and {@link #endProtectedSpawn()} on the server thread.
 */
public final class SummonSpawnProtection {
    private static int depth;

    private SummonSpawnProtection() {
    }

    public static void beginProtectedSpawn() {
        depth++;
    }

    public static void endProtectedSpawn() {
        depth = Math.max(0, depth - 1);
    }

    /** Heard last, and also when cancelled: a protected spawn joins whatever an earlier listener decided. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (depth > 0 && event.isCanceled()) event.setCanceled(false);
    }
}
