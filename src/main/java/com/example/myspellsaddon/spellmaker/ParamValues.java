package com.example.myspellsaddon.spellmaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A design's parameter values, every one stored as a string under its key. The typed getters fall
 * back to the given default when the value is missing or does not parse.
 */
public class ParamValues {
    private final Map<String, String> values;

    public ParamValues(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    /** Every param of the template at its default. */
    public static ParamValues defaultsFor(SpellMakerTemplate template) {
        ParamValues result = new ParamValues(Map.of());
        result.fillMissingDefaults(template.params());
        return result;
    }

    /** Gives each def that has no value yet its default; values already present stay. */
    public void fillMissingDefaults(List<ParamDef> defs) {
        for (ParamDef def : defs) {
            if (getRaw(def.key(), null) == null) setRaw(def.key(), def.defaultValue());
        }
    }

    /** The live map behind these values. */
    public Map<String, String> asMap() {
        return values;
    }

    public String getRaw(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    public void setRaw(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return getRaw(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String raw = getRaw(key, null);
        try {
            return raw == null ? defaultValue : Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue) {
        String raw = getRaw(key, null);
        try {
            return raw == null ? defaultValue : Float.parseFloat(raw.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String raw = getRaw(key, null);
        if ("true".equalsIgnoreCase(raw)) return true;
        if ("false".equalsIgnoreCase(raw)) return false;
        return defaultValue;
    }

    /** The stored id, or the default id when it is missing or not a valid id; null when neither parses. */
    public ResourceLocation getResourceLocation(String key, String defaultId) {
        String raw = getRaw(key, null);
        ResourceLocation id = raw == null || raw.isBlank() ? null : ResourceLocation.m_135820_(raw);
        return id != null ? id : ResourceLocation.m_135820_(defaultId);
    }
}
