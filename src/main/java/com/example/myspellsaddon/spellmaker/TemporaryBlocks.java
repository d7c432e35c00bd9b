package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Places temporary blocks and always restores whatever was there.
 *
 * <p>Keeps a map from every position it touched back to its original state,
 * so casts can maintain a temporary surface and undo it when they end.</p>
 */
public final class TemporaryBlocks {
    private final ServerLevel level;
    /**
     * A position is held exactly while it is a key here. Every key also holds a
     * GroundTransformUtil claim, which revert releases. Insertion order makes revertAll undo cells
     * in the order they were placed.
     */
    private final Map<BlockPos, BlockState> originals = new LinkedHashMap<>();

    public TemporaryBlocks(ServerLevel level) {
        this.level = level;
    }

    /** Is an effect currently holding this position? */
    public boolean holds(BlockPos pos) {
        return originals.containsKey(pos);
    }

    /**
     * Place {@code state} at {@code pos}, remembering the original — but only
     * where it is safe: the spot must not already be held by this set, must be
     * loaded and replaceable (air, liquids, replaceable plants — never solid
     * ground), have no block entity, be unclaimed by any effect, and be
     * entity-free so nothing is ever trapped inside a block.
     * @return true when the block was placed by this call
     */
    public boolean place(BlockPos pos, BlockState state) {
        // The converted pos, not the caller's, is used for every lookup below and is the key that
        // gets stored.
        pos = pos.m_7949_();
        // Refusing an already-held cell keeps the first recorded original, so this set's own block
        // is never saved as the original.
        if (originals.containsKey(pos)) {
            return false;
        }
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState existing = level.m_8055_(pos);
        if (!isReplaceable(existing) || level.m_7702_(pos) != null) {
            return false;
        }
        if (!level.m_45976_(LivingEntity.class, new AABB(pos)).isEmpty()) {
            return false;
        }
        // The claim is taken last, after every check that can refuse, so a refused call never
        // leaves a claim behind that nothing would release.
        if (!GroundTransformUtil.tryClaim(pos)) {
            return false;
        }
        // Recorded before the block is set, so the saved state is the one from before placement.
        originals.put(pos, existing);
        level.m_46597_(pos, state);
        return true;
    }

    /**
     * Reconcile toward a desired footprint: positions no longer wanted are
     * reverted, and every desired position is (re)placed — which is a no-op
     * when this set already holds it.
     */
    public void sync(Set<BlockPos> desired, BlockState state) {
        // Stale cells are collected first because revert removes keys from originals, which would
        // break iterating its key set directly.
        List<BlockPos> stale = new ArrayList<>();
        for (BlockPos held : originals.keySet()) {
            if (!desired.contains(held)) {
                stale.add(held);
            }
        }
        revert(stale);
        for (BlockPos pos : desired) {
            // The result is ignored; a refused cell is simply tried again on the next sync.
            place(pos, state);
        }
    }

    /** Restore the given positions to their original state. */
    public void revert(Collection<BlockPos> positions) {
        for (BlockPos pos : positions) {
            BlockState original = originals.remove(pos);
            if (original == null) {
                continue;
            }
            // Inside the world the write always happens, loading the chunk if it has been unloaded
            // since, so the original is never lost with its record.
            if (level.m_46739_(pos)) {
                level.m_46597_(pos, original);
            }
            GroundTransformUtil.release(pos);
        }
    }

    /** Restore everything this set currently holds. Safe to call repeatedly. */
    public void revertAll() {
        // Keys are copied because revert removes them while it runs. A second call finds nothing
        // left to undo.
        revert(new ArrayList<>(originals.keySet()));
    }

    /**
     * Scanning from {@code searchUp} above to {@code searchDown} below
     * {@code worldPos}, the cell just above the first block with a collision
     * shape (ignoring positions this set holds); the starting cell if none.
     */
    public BlockPos snapToGround(Vec3 worldPos, int searchUp, int searchDown) {
        BlockPos feet = BlockPos.m_274561_(worldPos.f_82479_, worldPos.f_82480_, worldPos.f_82481_);
        // The scan runs top-down and the first hit wins. With searchUp 2 and searchDown 3, offsets
        // 2, 1, 0, -1, -2, -3 are tried, so a block above the feet beats ground below them.
        for (int y = searchUp; y >= -searchDown; y--) {
            BlockPos below = feet.m_6630_(y);
            // Held cells are skipped so the temporary surface is never mistaken for ground.
            if (originals.containsKey(below)) {
                continue;
            }
            BlockState state = level.m_8055_(below);
            if (!state.m_60812_(level, below).m_83281_()) {
                return below.m_7494_();
            }
        }
        return feet;
    }

    private static boolean isReplaceable(BlockState state) {
        if (state.m_60795_()) {
            return true;
        }
        // A state carrying this property is refused even if it would pass the final test.
        if (state.m_61138_(BlockStateProperties.f_61401_)) {
            return false;
        }
        return state.m_60734_() instanceof LiquidBlock || state.m_247087_();
    }
}
