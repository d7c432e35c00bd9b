package com.example.myspellsaddon.spellmaker;

/** The split pattern ids a PATTERN param cycles through, in order. */
public final class SplitPatterns {
    public static final String[] ALL = {"none", "fan", "ring", "cross"};

    private SplitPatterns() {
    }
}
