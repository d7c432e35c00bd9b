package com.example.myspellsaddon.spellmaker;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** Claims on block positions, so two effects never transform the same cell at once. */
public final class GroundTransformUtil {
    private static final Set<BlockPos> CLAIMED = new HashSet<>();

    private GroundTransformUtil() {
    }

    /** @return true when the position was free and is now claimed by the caller */
    public static synchronized boolean tryClaim(BlockPos pos) {
        return CLAIMED.add(pos.m_7949_());
    }

    public static synchronized void release(BlockPos pos) {
        CLAIMED.remove(pos);
    }
}
