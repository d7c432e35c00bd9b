/*
 * Tests the static helpers of HybridSpellTemplate that manage components inside one ParamValues.
 * Adding a component takes a numbered key from a counter and fills its defaults. Removing one
 * takes it off the active list but keeps the counter running. Extra sound and particle slots add
 * or remove keyed parameters, which componentParams then lists.
 */
package com.example.myspellsaddon.spellmaker.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HybridSpellTemplateTest {

    @Test
    void componentsGetFreshInstanceKeysWithDefaultsAndRemovalNeverReusesOne() {
        ParamValues v = ParamValues.defaultsFor(SpellMakerTemplates.get("hybrid").orElseThrow());
        String first = HybridSpellTemplate.addComponent(v, "hateful_strike");
        String second = HybridSpellTemplate.addComponent(v, "hateful_strike");
        // Keys are "id#n"; the second add of the same id gets #1.
        assertEquals("hateful_strike#0", first);
        // Defaults are stored as text, so the float default 10 reads back as "10.0".
        assertEquals("10.0", v.getRaw(first + "__damage", null));
        HybridSpellTemplate.removeComponent(v, first);
        assertEquals(List.of(second), HybridSpellTemplate.activeComponentIds(v));
        // After #0 is removed the next key is #2 and not #0, so a freed number is never used
        // again.
        assertEquals("hateful_strike#2", HybridSpellTemplate.addComponent(v, "hateful_strike"));
    }

    @Test
    void componentParamsHoldTheDelaySoundAndParticleSlotsTheScreenSorts() {
        ParamValues v = new ParamValues(Map.of());
        String key = HybridSpellTemplate.addComponent(v, "hateful_strike");
        HybridSpellTemplate.addCastSoundSlot(v, key);
        HybridSpellTemplate.addParticleSlot(v, key);
        // Two particle adds followed by one remove leave slot 2 and drop slot 3, so removal takes
        // away the slot added most recently.
        HybridSpellTemplate.addParticleSlot(v, key);
        HybridSpellTemplate.removeParticleSlot(v, key);
        List<String> keys = HybridSpellTemplate.componentParams(key, v).stream().map(ParamDef::key).toList();
        assertTrue(keys.containsAll(List.of(key + "__delayTicks", key + "__castSound", key + "__castSound2Volume",
                key + "__particleCount", key + "__particle2", key + "__particle2Spread",
                key + "__damageOverTime", key + "__dotDurationTicks", key + "__spellId", key + "__spellLevel")), keys.toString());
        // With slot 3 removed, no parameter with its prefix is left in the list.
        assertTrue(keys.stream().noneMatch(k -> k.startsWith(key + "__particle3")));
    }
}
