// Plain stand-in for Minecraft's LiquidBlock: a fluid block, passable and replaceable.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock() {
        super(false, true);
    }
}
