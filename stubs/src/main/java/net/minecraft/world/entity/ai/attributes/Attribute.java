// Plain stand-in for Minecraft's Attribute: a kind of value kept within a range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    final double min;
    final double max;

    public Attribute(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
