/*
 * Each factory fixes one ParamType and stores the default in string form, so ParamValues can read
 * it back through the matching typed getter and fall back to that getter's own default when
 * parsing fails.
 */
package com.example.myspellsaddon.spellmaker;

/** One editable parameter of a template: its key, type, default (stored as a string) and label. */
public record ParamDef(String key, ParamType type, String defaultValue, String label) {

    /**
     * String.valueOf(1.5f) stores "1.5", which getFloat parses back to 1.5.
     */
    public static ParamDef floatParam(String key, float defaultValue, String label) {
        return new ParamDef(key, ParamType.FLOAT, String.valueOf(defaultValue), label);
    }

    /**
     * Stored with no spaces or fraction, e.g. 20 becomes "20", which getInt reads back unchanged.
     */
    public static ParamDef intParam(String key, int defaultValue, String label) {
        return new ParamDef(key, ParamType.INT, String.valueOf(defaultValue), label);
    }

    /**
     * Stores exactly "true" or "false", the only two strings getBoolean recognises, ignoring case.
     */
    public static ParamDef boolParam(String key, boolean defaultValue, String label) {
        return new ParamDef(key, ParamType.BOOLEAN, String.valueOf(defaultValue), label);
    }

    /**
     * Id-typed params keep the id text exactly as given; getResourceLocation turns it into an id
     * on read and uses the default id when the stored one is blank or does not parse.
     */
    public static ParamDef particleParam(String key, String defaultId, String label) {
        return new ParamDef(key, ParamType.PARTICLE, defaultId, label);
    }

    public static ParamDef schoolParam(String key, String defaultId, String label) {
        return new ParamDef(key, ParamType.SCHOOL, defaultId, label);
    }

    public static ParamDef itemParam(String key, String defaultId, String label) {
        return new ParamDef(key, ParamType.ITEM, defaultId, label);
    }

    public static ParamDef modelParam(String key, String defaultId, String label) {
        return new ParamDef(key, ParamType.MODEL, defaultId, label);
    }

    public static ParamDef soundParam(String key, String defaultId, String label) {
        return new ParamDef(key, ParamType.SOUND, defaultId, label);
    }

    public static ParamDef spellIdParam(String key, String defaultId, String label) {
        return new ParamDef(key, ParamType.SPELL_ID, defaultId, label);
    }
}
