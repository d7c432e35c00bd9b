/*
 * Checks the claim rules of TemporaryBlocks across two sets that share one level. A set places a
 * block only on a replaceable cell that no mob occupies and that no other set already holds.
 * revertAll puts the original state back and frees the claim for others, and it does this even
 * after the cell's chunk has been unloaded.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class TemporaryBlocksTest {

    @Test
    void placesOnlyOnFreeReplaceableUnclaimedCellsAndRevertsToTheOriginal() {
        TestWorld world = new TestWorld();
        // The pig stands in cell (5, 64, 5), and that is why the placement there is refused
        // further down.
        world.spawn("minecraft:pig", 5.5, 5.5);
        BlockState ice = Blocks.f_50354_.m_49966_();
        BlockPos air = new BlockPos(3, 64, 3);
        BlockPos ground = new BlockPos(3, 63, 3);
        TemporaryBlocks first = new TemporaryBlocks(world.level);
        TemporaryBlocks second = new TemporaryBlocks(world.level);

        assertTrue(first.place(air, ice));
        assertEquals(ice, world.level.m_8055_(air));
        // The refusal comes from a different TemporaryBlocks instance, so claims are seen across
        // sets that share the same level.
        assertFalse(second.place(air, Blocks.f_50069_.m_49966_()), "claimed by another set");
        assertFalse(first.place(ground, ice), "solid ground is never replaced");
        assertFalse(first.place(new BlockPos(5, 64, 5), ice), "an entity stands there");

        first.revertAll();
        assertTrue(world.level.m_8055_(air).m_60795_());
        assertTrue(second.place(air, ice), "the claim was released");
        // The chunk is unloaded before revertAll, so the restore cannot rely on the chunk still
        // being loaded.
        world.level.unloadChunk(air);
        second.revertAll();
        assertTrue(world.level.m_8055_(air).m_60795_(), "restored though its chunk was unloaded");
    }
}
