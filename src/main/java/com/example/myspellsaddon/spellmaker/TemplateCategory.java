/*
 * Fixed set of display groupings for spell templates, each constant paired with the label text
 * that displayName() returns. The label strings can be edited freely without touching the constant
 * names, but reordering the constants changes the order values() returns them in.
 */
package com.example.myspellsaddon.spellmaker;

/**
 * Display groupings for the spell creator's template picker. Each template
 * declares exactly one.
 */
public enum TemplateCategory {
    MOVEMENT("Movement Skills"),
    ATTACK("Attack / Offense"),
    TARGET_REQUIRED("Target Required"),
    INSTANT_CAST("Instant Cast"),
    UTILITY("Utility (Buffs & Debuffs)"),
    CONSTELLATION("Constellations"),
    GEOMETRY("Geometry / Shapes"),
    LASER("Lasers / Beams"),
    SUMMON("Summons / Constructs"),
    MYTHIC("Mythic / Ultimate"),
    COMBO("Combos / Sequences"),
    TRICK_SHOT("Trick Shots (Boomerang, Bounce, Curve)"),
    UNIQUE("Unique / Gimmick"),
    ADVANCED("Advanced"),
    GROUND_EFFECTS("Ground Effects (Floor Traps & Hazards)"),
    BORDERLANDS("Borderlands-Inspired"),
    MELEE("Melee / Close Quarters"),
    CHANNELING("Channeling / Sustained"),
    HOLD_TO_CAST("Hold to Cast (Release to Stop)"),
    BOSS("Boss Mechanics (Raids & Dungeons)"),
    SIGNATURE("Signature Skills (Game & Anime Characters)");

    private final String displayName;

    TemplateCategory(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the label given to the constructor, such as "Boss Mechanics (Raids & Dungeons)" for
     * BOSS.
     */
    public String displayName() {
        return displayName;
    }
}
