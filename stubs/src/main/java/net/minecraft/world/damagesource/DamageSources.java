// Plain stand-in for Minecraft's DamageSources: makes the damage sources the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    /** indirectMagic */
    public DamageSource m_269104_(Entity direct, Entity causing) {
        return new DamageSource("indirectMagic", direct, causing);
    }

    /** source: damage of the given registered type */
    public DamageSource m_268998_(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        return new DamageSource(type.m_135782_().toString(), direct, causing);
    }
}
