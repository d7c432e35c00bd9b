/*
 * Checks how ParamValues turns stored strings into typed values and how PrefixedParamValues maps
 * one component's names onto a shared map. The first test builds a map that mixes good and bad
 * text and compares each getter's result with its default. The second test sends reads, writes and
 * default filling through a view keyed "x#0", then checks the shared map directly to see the
 * "x#0__" keys it ended up with.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParamValuesTest {

    @Test
    void typedGettersFallBackOnMissingOrUnparsableValues() {
        // "-" parses as neither an int nor a float, so the single "bad" key drives the fallback
        // path of both getInt and getFloat.
        ParamValues v = new ParamValues(Map.of("n", "7", "bad", "-", "f", "1.", "b", "yes", "id", "Not An Id!"));
        assertEquals(7, v.getInt("n", 3));
        assertEquals(3, v.getInt("bad", 3));
        assertEquals(3, v.getInt("missing", 3));
        assertEquals(1.0F, v.getFloat("f", 9F));
        assertEquals(9F, v.getFloat("bad", 9F));
        // "yes" gives the default each time, true here and false on the next line, so it is not
        // read as a boolean.
        assertTrue(v.getBoolean("b", true));
        assertFalse(v.getBoolean("b", false));
        assertEquals("minecraft:crit", v.getResourceLocation("id", "minecraft:crit").toString());
        // A missing key falls back to the default text, and a default that is not a valid id gives
        // null instead of throwing.
        assertNull(v.getResourceLocation("missing", "Bad Id"));
    }

    @Test
    void prefixedValuesReadAndWriteUnderTheInstanceKey() {
        // A mutable HashMap is needed because the prefixed view writes into it, and Map.of maps
        // are immutable.
        ParamValues hybrid = new ParamValues(new HashMap<>(Map.of("x#0__damage", "4", "damage", "99")));
        ParamValues component = new PrefixedParamValues(hybrid, "x#0");
        // The unprefixed "damage" value of 99 is ignored, because the view reads only
        // "x#0__damage".
        assertEquals(4F, component.getFloat("damage", 1F));
        component.setRaw("radius", "2");
        assertEquals("2", hybrid.getRaw("x#0__radius", null));
        // Only the absent "count" receives its default of 5. The existing damage of "4" is left as
        // is rather than reset to 1.
        component.fillMissingDefaults(List.of(ParamDef.intParam("count", 5, "Count"), ParamDef.floatParam("damage", 1F, "Damage")));
        assertEquals("5", hybrid.getRaw("x#0__count", null));
        assertEquals("4", hybrid.getRaw("x#0__damage", null));
    }
}
