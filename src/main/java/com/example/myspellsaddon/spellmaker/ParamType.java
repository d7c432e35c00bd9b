package com.example.myspellsaddon.spellmaker;

/** The kind of value a template parameter holds; it picks the editor cell the Spell Maker shows. */
public enum ParamType {
    FLOAT,
    INT,
    BOOLEAN,
    SCHOOL,
    PARTICLE,
    ITEM,
    ENTITY,
    MOB_EFFECT,
    SOUND,
    MODEL,
    SPELL_ID,
    /** A split pattern id, cycled through {@link SplitPatterns#ALL}. */
    PATTERN,
    /** A trajectory id, cycled through {@link TrajectoryPatterns#ALL}. */
    FLIGHT_PATTERN
}
