// Plain stand-in for Minecraft's BlockStateProperties: the properties the mod tests for.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    /** DOUBLE_BLOCK_HALF: carried by two-block-tall plants and doors */
    public static final Property<String> f_61401_ = new Property<>("half");
}
