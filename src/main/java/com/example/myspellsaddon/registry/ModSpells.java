/*
 * Puts the crafted spell into Iron's Spells' spell registry through a Forge deferred register,
 * whose entries exist only once it has been attached to the mod event bus.
 */
package com.example.myspellsaddon.registry;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.spellmaker.CraftedSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The mod's spells in Iron's Spells' spell registry: the one every crafted scroll holds. */
public final class ModSpells {
    public static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, MySpellsAddon.MODID);
    /**
     * The name comes from CraftedSpell.ID; Forge calls CraftedSpell::new while registering, and
     * CRAFTED_SPELL.get() fails if called before then.
     */
    public static final RegistryObject<AbstractSpell> CRAFTED_SPELL =
            SPELLS.register(CraftedSpell.ID.m_135815_(), CraftedSpell::new);

    private ModSpells() {
    }
}
