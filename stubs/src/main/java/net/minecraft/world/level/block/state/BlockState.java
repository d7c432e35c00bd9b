// Plain stand-in for Minecraft's BlockState: one state per block, answering from its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each block has one state here, and its collision shape is a full cube or nothing by the block's
 * flag, unlike Minecraft, where shapes follow each block.
 */
public class BlockState {
    private static final VoxelShape FULL = new VoxelShape(false);
    private static final VoxelShape EMPTY = new VoxelShape(true);
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** isAir */
    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.hasCollision() ? FULL : EMPTY;
    }

    /** canBeReplaced */
    public boolean m_247087_() {
        return block.isReplaceable();
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return block.hasProperty(property);
    }
}
