package com.example.myspellsaddon.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.item.FallingBlockEntity;

/** Runs a callback once a tracked falling block has landed, which removes it from the level. */
public final class FallingBlockLandingTracker {
    private record Tracked(FallingBlockEntity block, Runnable onLand) {}

    private static final List<Tracked> TRACKED = new ArrayList<>();

    private FallingBlockLandingTracker() {
    }

    public static synchronized void register(FallingBlockEntity block, Runnable onLand) {
        TRACKED.add(new Tracked(block, onLand));
    }

    /** Called once per server tick. */
    public static void tick() {
        List<Tracked> landed = new ArrayList<>();
        synchronized (FallingBlockLandingTracker.class) {
            TRACKED.removeIf(t -> t.block().m_213877_() && landed.add(t));
        }
        for (Tracked t : landed) t.onLand().run();
    }
}
