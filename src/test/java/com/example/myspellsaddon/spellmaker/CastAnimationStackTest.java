/*
 * Builds an animation stack in a ParamValues beside one hybrid component. It then checks entries()
 * for order and settings after edits, a removal and a re-add.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.spellmaker.CastAnimationStack.Entry;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CastAnimationStackTest {

    @Test
    void entriesKeepTheirOrderAndSettingsAndARemovedKeyIsNotHandedOutAgain() {
        ParamValues v = new ParamValues(Map.of());
        String component = HybridSpellTemplate.addComponent(v, "hateful_strike");
        String first = CastAnimationStack.add(v, "irons_spellbooks:instant_slash");
        String second = CastAnimationStack.add(v, "irons_spellbooks:stomp");
        String third = CastAnimationStack.add(v, "irons_spellbooks:cast_t_pose");
        CastAnimationStack.setDelay(v, second, 7);
        CastAnimationStack.setDelay(v, third, 20);
        CastAnimationStack.setStopAtTick(v, third, 4);
        CastAnimationStack.setAnimation(v, first, "irons_spellbooks:charge_wavy");
        CastAnimationStack.remove(v, second);
        // The re-added stomp goes last with defaults 0 and 0, not the removed entry's delay of 7.
        String fourth = CastAnimationStack.add(v, "irons_spellbooks:stomp");

        // The first entry keeps its place with its new animation. The third keeps delay 20 and
        // stop 4.
        assertEquals(List.of(
                new Entry(first, "irons_spellbooks:charge_wavy", 0, 0),
                new Entry(third, "irons_spellbooks:cast_t_pose", 20, 4),
                new Entry(fourth, "irons_spellbooks:stomp", 0, 0)), CastAnimationStack.entries(v));
        // Animation entries share the map with the component but are never listed as components.
        assertEquals(List.of(component), HybridSpellTemplate.activeComponentIds(v));
    }
}
