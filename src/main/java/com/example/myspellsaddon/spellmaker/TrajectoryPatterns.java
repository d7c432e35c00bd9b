package com.example.myspellsaddon.spellmaker;

/** The trajectory ids a FLIGHT_PATTERN param cycles through, in order. */
public final class TrajectoryPatterns {
    public static final String[] ALL = {"straight", "arc", "wave", "spiral"};

    private TrajectoryPatterns() {
    }
}
