// Plain stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    /** AIR, STONE, IRON_BLOCK, STONE_BRICKS, ANDESITE, PACKED_ICE, COBBLESTONE */
    public static final Block f_50016_ = register("air", new Block(false, true));
    public static final Block f_50069_ = register("stone", new Block(true, false));
    public static final Block f_50075_ = register("iron_block", new Block(true, false));
    public static final Block f_50222_ = register("stone_bricks", new Block(true, false));
    public static final Block f_50334_ = register("andesite", new Block(true, false));
    public static final Block f_50354_ = register("packed_ice", new Block(true, false));
    public static final Block f_50652_ = register("cobblestone", new Block(true, false));

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
