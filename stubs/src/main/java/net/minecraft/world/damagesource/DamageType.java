// Plain stand-in for Minecraft's DamageType: the kind of a damage source, named by its registry key.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {
    }
}
