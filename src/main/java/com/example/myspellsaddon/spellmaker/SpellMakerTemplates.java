package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.spellmaker.templates.HatefulStrikeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Every template the Spell Maker knows, by id, in registration order. */
public final class SpellMakerTemplates {
    private static final Map<String, SpellMakerTemplate> TEMPLATES = new LinkedHashMap<>();

    static {
        register(new HybridSpellTemplate());
        register(new HatefulStrikeSpellTemplate());
    }

    private SpellMakerTemplates() {
    }

    private static void register(SpellMakerTemplate template) {
        TEMPLATES.put(template.id(), template);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SpellMakerTemplate> Optional<T> get(String id) {
        return Optional.ofNullable((T) TEMPLATES.get(id));
    }

    public static List<SpellMakerTemplate> all() {
        return new ArrayList<>(TEMPLATES.values());
    }
}
