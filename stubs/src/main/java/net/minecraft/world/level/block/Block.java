// Plain stand-in for Minecraft's Block: whether it collides, whether it can be replaced, and its state properties.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final boolean hasCollision;
    private final boolean replaceable;
    private final Set<Property<?>> properties;
    private final BlockState defaultState;

    public Block(boolean hasCollision, boolean replaceable, Property<?>... properties) {
        this.hasCollision = hasCollision;
        this.replaceable = replaceable;
        this.properties = Set.of(properties);
        this.defaultState = new BlockState(this);
    }

    /** byItem: the block a block item places, air for any other item */
    public static Block m_49814_(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.m_40614_() : Blocks.f_50016_;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean hasProperty(Property<?> property) {
        return properties.contains(property);
    }
}
