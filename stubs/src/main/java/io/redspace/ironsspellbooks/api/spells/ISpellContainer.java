// Plain stand-in for Iron's Spells: the spells an item holds, saved in the stack's tag under "ISB_Spells".
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;

import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    SpellData getSpellAtIndex(int index);

    int getActiveSpellCount();

    /** Puts the spell in the slot (saving to the stack when one is given); false when the slot is out of range. */
    boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked, ItemStack itemStack);

    void save(ItemStack stack);

    static boolean isSpellContainer(ItemStack itemStack) {
        return itemStack != null && !itemStack.m_41619_() && itemStack.m_41782_()
                && itemStack.m_41783_().m_128441_(SpellContainer.SPELL_SLOT_CONTAINER);
    }

    static ISpellContainer create(int maxSpells, boolean addsToSpellWheel, boolean mustBeEquipped) {
        return new SpellContainer(maxSpells, addsToSpellWheel, mustBeEquipped);
    }

    /** A one-slot container holding the spell, saved to the stack (which then is a scroll of that spell). */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack itemStack) {
        ISpellContainer container = create(1, false, false);
        container.addSpellAtIndex(spell, spellLevel, 0, true, itemStack);
        return container;
    }

    /** The container saved on the stack; an empty one when there is none. */
    static ISpellContainer get(ItemStack itemStack) {
        return new SpellContainer(itemStack);
    }
}
