// Plain stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    /**
     * Ignores the properties, which Minecraft reads for stack size, durability and more.
     */
    public Item(Properties properties) {
    }

    /** use: a plain item does nothing when used */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(this));
    }

    public static class Properties {
    }
}
