// Plain stand-in for Iron's Spells: the schools of magic, each dealing its own "<school>_magic" damage type.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * The nine schools are fixed in a static map, so no other mod can add one, unlike Iron's Spells,
 * whose schools sit in a registry that other mods can add to.
 */
public final class SchoolRegistry {
    private static final Map<ResourceLocation, SchoolType> SCHOOLS = new HashMap<>();

    static {
        ResourceKey<Registry<DamageType>> damageTypes = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));
        for (String name : new String[] {"fire", "ice", "lightning", "holy", "ender", "blood", "evocation", "nature", "eldritch"}) {
            ResourceLocation id = new ResourceLocation("irons_spellbooks", name);
            SCHOOLS.put(id, new SchoolType(id, ResourceKey.m_135785_(damageTypes, new ResourceLocation("irons_spellbooks", name + "_magic"))));
        }
    }

    private SchoolRegistry() {
    }

    /** The school under that id, or null. */
    public static SchoolType getSchool(ResourceLocation id) {
        return id == null ? null : SCHOOLS.get(id);
    }
}
