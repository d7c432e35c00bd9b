package com.example.myspellsaddon.spellmaker;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** The design a crafted scroll carries: its template id and every value, in the stack's tag. */
public final class CraftedSpellData {
    private static final String TAG = "SpellMakerDesign";
    private static final String TEMPLATE = "Template";
    private static final String VALUES = "Values";

    private CraftedSpellData() {
    }

    public static boolean hasData(ItemStack stack) {
        return stack.m_41782_() && !stack.m_41783_().m_128469_(TAG).m_128461_(TEMPLATE).isEmpty();
    }

    /** The template id, or "" when the stack carries no design. */
    public static String readTemplateId(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128469_(TAG).m_128461_(TEMPLATE) : "";
    }

    /** A fresh copy of the design's values; empty when the stack carries none. */
    public static ParamValues readValues(ItemStack stack) {
        Map<String, String> values = new HashMap<>();
        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_().m_128469_(TAG).m_128469_(VALUES);
            for (String key : tag.m_128431_()) values.put(key, tag.m_128461_(key));
        }
        return new ParamValues(values);
    }

    /** Replaces whatever design the stack carried. */
    public static void write(ItemStack stack, String templateId, ParamValues values) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(TEMPLATE, templateId);
        CompoundTag valueTag = new CompoundTag();
        values.asMap().forEach(valueTag::m_128359_);
        tag.m_128365_(VALUES, valueTag);
        stack.m_41784_().m_128365_(TAG, tag);
    }
}
