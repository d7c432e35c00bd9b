// Plain stand-in for Iron's Spells: a spell container, read from and saved to an item stack's tag.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Offers only slot reads, slot writes and saving; Iron's Spells' container can also remove a
 * spell, find a spell's index and list all its spells.
 */
public class SpellContainer implements ISpellContainer {
    public static final String SPELL_SLOT_CONTAINER = "ISB_Spells";
    private SpellData[] slots;
    private boolean spellWheel;
    private boolean mustEquip;

    public SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellData[maxSpells];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    public SpellContainer(ItemStack stack) {
        CompoundTag tag = stack.m_41782_() ? stack.m_41783_().m_128469_(SPELL_SLOT_CONTAINER) : new CompoundTag();
        this.slots = new SpellData[tag.m_128451_("maxSpells")];
        this.spellWheel = tag.m_128471_("spellWheel");
        this.mustEquip = tag.m_128471_("mustEquip");
        CompoundTag data = tag.m_128469_("data");
        for (String key : data.m_128431_()) {
            CompoundTag slot = data.m_128469_(key);
            int index = Integer.parseInt(key);
            if (index >= 0 && index < slots.length) {
                slots[index] = new SpellData(SpellRegistry.getSpell(slot.m_128461_("id")), slot.m_128451_("level"), slot.m_128471_("locked"));
            }
        }
    }

    @Override
    public SpellData getSpellAtIndex(int index) {
        return index >= 0 && index < slots.length && slots[index] != null ? slots[index] : SpellData.EMPTY;
    }

    @Override
    public int getActiveSpellCount() {
        int count = 0;
        for (SpellData slot : slots) {
            if (slot != null) count++;
        }
        return count;
    }

    @Override
    public boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked, ItemStack itemStack) {
        if (index < 0 || index >= slots.length) return false;
        slots[index] = new SpellData(spell, level, locked);
        if (itemStack != null) save(itemStack);
        return true;
    }

    @Override
    public void save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("maxSpells", slots.length);
        tag.m_128379_("spellWheel", spellWheel);
        tag.m_128379_("mustEquip", mustEquip);
        CompoundTag data = new CompoundTag();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) continue;
            CompoundTag slot = new CompoundTag();
            slot.m_128359_("id", slots[i].getSpell().getSpellId());
            slot.m_128405_("level", slots[i].getLevel());
            slot.m_128379_("locked", slots[i].isLocked());
            data.m_128365_(String.valueOf(i), slot);
        }
        tag.m_128365_("data", data);
        stack.m_41784_().m_128365_(SPELL_SLOT_CONTAINER, tag);
    }
}
