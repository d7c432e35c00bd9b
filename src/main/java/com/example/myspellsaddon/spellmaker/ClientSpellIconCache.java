package com.example.myspellsaddon.spellmaker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The item each spell shows as its icon, by spell id; filled when a scroll of that spell is crafted. */
public final class ClientSpellIconCache {
    private static final Map<String, String> ICONS = new ConcurrentHashMap<>();

    private ClientSpellIconCache() {
    }

    /** The icon item's id, or null when the spell keeps its own icon. */
    public static String get(String spellId) {
        return ICONS.get(spellId);
    }

    /** A blank item id gives the spell back its own icon. */
    public static void put(String spellId, String iconItemId) {
        if (iconItemId == null || iconItemId.isBlank()) ICONS.remove(spellId);
        else ICONS.put(spellId, iconItemId);
    }
}
