// Plain stand-in for Minecraft's Items: the vanilla items the mod names, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Air here is a BlockItem, while Minecraft's air is an AirItem.
 */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));

    static {
        block("stone", Blocks.f_50069_);
        block("iron_block", Blocks.f_50075_);
        block("stone_bricks", Blocks.f_50222_);
        block("andesite", Blocks.f_50334_);
        block("packed_ice", Blocks.f_50354_);
        block("cobblestone", Blocks.f_50652_);
        register("snowball", new Item(new Item.Properties()));
    }

    private static void block(String id, Block block) {
        register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
