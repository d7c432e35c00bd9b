package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The cast animations a design plays, in order, kept in the design's values the way the hybrid
 * keeps its components: a comma-separated list of instance keys, and each entry's settings under
 * {@code instanceKey + "__" + key}. Entry 1 plays when the cast starts; each later entry plays
 * delayTicks after the cast starts. An entry with a stopAtTick above 0 is stopped that many ticks
 * after it started.
 */
public final class CastAnimationStack {
    public static final String ACTIVE_ANIMATIONS_KEY = "castAnimations";
    /** Only ever goes up, so a removed entry's key is not handed out again. */
    private static final String NEXT_SEQ_KEY = "nextCastAnimationSeq";
    private static final String ANIMATION = "animation";
    private static final String DELAY_TICKS = "delayTicks";
    private static final String STOP_AT_TICK = "stopAtTick";

    public record Entry(String instanceKey, String animationId, int delayTicks, int stopAtTick) {
    }

    private CastAnimationStack() {
    }

    public static List<String> instanceKeys(ParamValues values) {
        List<String> keys = new ArrayList<>();
        for (String key : values.getString(ACTIVE_ANIMATIONS_KEY, "").split(",")) {
            if (!key.isBlank()) keys.add(key);
        }
        return keys;
    }

    public static List<Entry> entries(ParamValues values) {
        List<Entry> entries = new ArrayList<>();
        for (String key : instanceKeys(values)) {
            entries.add(new Entry(key, values.getString(key + "__" + ANIMATION, ""),
                    values.getInt(key + "__" + DELAY_TICKS, 0), values.getInt(key + "__" + STOP_AT_TICK, 0)));
        }
        return entries;
    }

    /** Appends an entry playing the animation, with no delay and no stop; returns its instance key. */
    public static String add(ParamValues values, String animationId) {
        int seq = values.getInt(NEXT_SEQ_KEY, 0);
        values.setRaw(NEXT_SEQ_KEY, String.valueOf(seq + 1));
        String key = "anim#" + seq;
        List<String> keys = instanceKeys(values);
        keys.add(key);
        values.setRaw(ACTIVE_ANIMATIONS_KEY, String.join(",", keys));
        setAnimation(values, key, animationId);
        setDelay(values, key, 0);
        setStopAtTick(values, key, 0);
        return key;
    }

    public static void setAnimation(ParamValues values, String instanceKey, String animationId) {
        values.setRaw(instanceKey + "__" + ANIMATION, animationId);
    }

    public static void setDelay(ParamValues values, String instanceKey, int delayTicks) {
        values.setRaw(instanceKey + "__" + DELAY_TICKS, String.valueOf(delayTicks));
    }

    public static void setStopAtTick(ParamValues values, String instanceKey, int stopAtTick) {
        values.setRaw(instanceKey + "__" + STOP_AT_TICK, String.valueOf(stopAtTick));
    }

    public static void remove(ParamValues values, String instanceKey) {
        List<String> keys = instanceKeys(values);
        keys.remove(instanceKey);
        values.setRaw(ACTIVE_ANIMATIONS_KEY, String.join(",", keys));
    }
}
