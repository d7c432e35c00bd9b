/*
 * Casts the hybrid template and hateful_strike on their own in a TestWorld and ticks it. The test
 * checks the timing of a delayed component's hit and sound, and which target the strike picks and
 * how hard it hits.
 */
package com.example.myspellsaddon.spellmaker.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestWorld;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class HybridCastTest {

    @Test
    void aDelayedComponentFiresWithItsCastSoundOnlyAfterItsDelay() {
        TestWorld world = new TestWorld();
        LivingEntity target = world.spawn("minecraft:iron_golem", 0.5, 3.5);
        SpellMakerTemplate hybrid = SpellMakerTemplates.get("hybrid").orElseThrow();
        ParamValues v = new ParamValues(Map.of());
        // addComponent returns the instance key, and each setting for that component is stored
        // under that key plus "__" plus the setting's name.
        String key = HybridSpellTemplate.addComponent(v, "hateful_strike");
        v.setRaw(key + "__delayTicks", "10");
        v.setRaw(key + "__castSound", "minecraft:entity.blaze.shoot");
        hybrid.cast(world.level, world.caster, v);
        // After 9 of the 10 delay ticks the target is untouched and no sound has played yet, so
        // the cast sound is held back together with the hit.
        world.tick(9);
        assertEquals(100F, target.m_21223_());
        assertTrue(world.level.playedSounds().isEmpty());
        world.tick(1);
        // The delayed strike takes 15 from full health: 10 base damage plus 5% of 100.
        assertEquals(85F, target.m_21223_(), 1e-4);
        assertEquals("minecraft:entity.blaze.shoot", world.level.playedSounds().get(0).sound().toString());
    }

    @Test
    void hatefulStrikeHitsTheHealthiestTargetInRangeWithTheBonus() {
        TestWorld world = new TestWorld();
        // The golem at 40 is healthier than the pig at 10. The golem at z 9.5 has 90 but is out of
        // range, so both strikes pick the near golem.
        LivingEntity golem = world.spawn("minecraft:iron_golem", 2.5, 2.5);
        LivingEntity pig = world.spawn("minecraft:pig", -1.5, 1.5);
        LivingEntity farGolem = world.spawn("minecraft:iron_golem", 0.5, 9.5);
        golem.m_21153_(40F);
        farGolem.m_21153_(90F);
        SpellMakerTemplate strike = SpellMakerTemplates.get("hateful_strike").orElseThrow();
        ParamValues v = ParamValues.defaultsFor(strike);
        v.setRaw("strikes", "2");
        strike.cast(world.level, world.caster, v);
        // The two strikes have both landed by tick 11, which is why the assertion follows 11
        // ticks.
        world.tick(11);
        // 40 takes 10 + 5% of 40 = 12, then 28 takes 10 + 1.4.
        assertEquals(40F - 12F - 11.4F, golem.m_21223_(), 1e-4);
        assertEquals("irons_spellbooks:evocation_magic", golem.m_21225_().typeName());
        assertEquals(10F, pig.m_21223_());
        assertEquals(90F, farGolem.m_21223_());
    }
}
