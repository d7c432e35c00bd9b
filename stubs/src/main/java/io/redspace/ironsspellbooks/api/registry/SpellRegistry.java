// Plain stand-in for Iron's Spells: the spell registry, holding "irons_spellbooks:none" and what mods register.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * Starts with only none() registered, unlike Iron's Spells, which registers its own many spells
 * there, so getSpell finds only what other code has registered.
 */
public final class SpellRegistry {
    private static final ForgeRegistry<AbstractSpell> SPELLS = new ForgeRegistry<>();
    public static final Supplier<IForgeRegistry<AbstractSpell>> REGISTRY = () -> SPELLS;
    private static final AbstractSpell NONE = new AbstractSpell() {
        @Override
        public ResourceLocation getSpellResource() {
            return new ResourceLocation("irons_spellbooks", "none");
        }
    };

    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));

    static {
        SPELLS.register(NONE.getSpellResource(), NONE);
        RegistryManager.ACTIVE.add(SPELL_REGISTRY_KEY, SPELLS);
    }

    private SpellRegistry() {
    }

    public static AbstractSpell none() {
        return NONE;
    }

    /** The spell under that id, or none() when there is none. */
    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = id == null ? null : SPELLS.getValue(id);
        return spell == null ? NONE : spell;
    }

    public static AbstractSpell getSpell(String id) {
        return getSpell(ResourceLocation.m_135820_(id));
    }
}
