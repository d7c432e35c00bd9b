package com.example.myspellsaddon.spellmaker;

/** Iron's Spells' school ids, in the order the School buttons cycle them. */
public final class SchoolIds {
    public static final String[] ALL = {
            "irons_spellbooks:fire",
            "irons_spellbooks:ice",
            "irons_spellbooks:lightning",
            "irons_spellbooks:holy",
            "irons_spellbooks:ender",
            "irons_spellbooks:blood",
            "irons_spellbooks:evocation",
            "irons_spellbooks:nature",
            "irons_spellbooks:eldritch"
    };

    private SchoolIds() {
    }
}
