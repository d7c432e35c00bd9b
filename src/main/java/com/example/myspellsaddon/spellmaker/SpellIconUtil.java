package com.example.myspellsaddon.spellmaker;

import net.minecraft.world.item.ItemStack;

/** The item a crafted scroll takes the look of (its morph), kept by id in the stack's tag. */
public final class SpellIconUtil {
    private static final String TAG = "SpellMakerIconItem";

    private SpellIconUtil() {
    }

    /** The morph item's id, or "" for the plain scroll look. */
    public static String getIconItem(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128461_(TAG) : "";
    }

    /** A blank id brings back the plain scroll look. */
    public static void setIconItem(ItemStack stack, String itemId) {
        if (itemId == null || itemId.isBlank()) {
            if (stack.m_41782_()) stack.m_41783_().m_128473_(TAG);
        } else {
            stack.m_41784_().m_128359_(TAG, itemId);
        }
    }
}
