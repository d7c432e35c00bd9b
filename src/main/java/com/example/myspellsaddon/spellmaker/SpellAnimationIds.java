/*
 * Lists the cast animation ids a design can choose from and turns any such id into a title-cased
 * label built from the part after the namespace.
 */
package com.example.myspellsaddon.spellmaker;

/** The player cast animations Iron's Spells provides, by id. */
public final class SpellAnimationIds {
    /**
     * Each entry is a full namespaced id, and that full form is what gets stored; only displayName
     * drops the namespace.
     */
    public static final String[] ALL = {
            "irons_spellbooks:instant_projectile",
            "irons_spellbooks:continuous_thrust",
            "irons_spellbooks:charged_throw",
            "irons_spellbooks:long_cast",
            "irons_spellbooks:long_cast_finish",
            "irons_spellbooks:continuous_overhead",
            "irons_spellbooks:instant_slash",
            "irons_spellbooks:charge_arrow",
            "irons_spellbooks:charge_wavy",
            "irons_spellbooks:instant_self",
            "irons_spellbooks:charge_spit",
            "irons_spellbooks:charge_spit_finish",
            "irons_spellbooks:charge_black_hole",
            "irons_spellbooks:overhead_two_handed_swing",
            "irons_spellbooks:touch_ground",
            "irons_spellbooks:horizontal_slash_one_handed",
            "irons_spellbooks:charge_raised_hand",
            "irons_spellbooks:stomp",
            "irons_spellbooks:cross_arms",
            "irons_spellbooks:cast_t_pose",
            "irons_spellbooks:kneeling_prayer",
            "irons_spellbooks:self_cast_two_hands"
    };

    private SpellAnimationIds() {
    }

    /** The id's path in words: "irons_spellbooks:charge_black_hole" reads "Charge Black Hole". */
    public static String displayName(String id) {
        // indexOf gives -1 when there is no colon, so the +1 starts at 0 and the whole id is used
        // as the path.
        String path = id.substring(id.indexOf(':') + 1);
        StringBuilder name = new StringBuilder();
        // Splits on underscores and slashes; "a__b" gives an empty word between the separators,
        // which the next check skips so it reads "A B".
        for (String word : path.split("[_/]")) {
            // Skipping empty words also keeps charAt(0) below from throwing on an empty string.
            if (word.isEmpty()) continue;
            // A space goes only between words, never before the first, so the label has no leading
            // or doubled spaces.
            if (name.length() > 0) name.append(' ');
            // Only the first letter is upper-cased and the rest keeps its case, e.g.
            // "touch_ground" becomes "Touch Ground".
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
