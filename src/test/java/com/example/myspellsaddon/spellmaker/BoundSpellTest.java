/*
 * Registers a spell under spelltest:recorder whose cast only records its level. It then casts the
 * hateful_strike template with spellId bound to that spell, left blank, and set to an unregistered
 * id. Each case checks whether the spell ran or the strike did its own damage.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.TestWorld;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class BoundSpellTest {
    private static final ResourceLocation RECORDER = new ResourceLocation("spelltest", "recorder");
    /** The level of each cast of the recorder spell, another mod's spell that only notes its casts. */
    private static final List<Integer> CASTS = new ArrayList<>();

    static {
        SpellRegistry.REGISTRY.get().register(RECORDER, new AbstractSpell() {
            @Override
            public ResourceLocation getSpellResource() {
                return RECORDER;
            }

            @Override
            public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData data) {
                CASTS.add(spellLevel);
            }
        });
    }

    @Test
    void aBoundSpellIsCastInsteadOfTheEffectButABlankOrUnknownIdIsNot() {
        TestWorld world = new TestWorld();
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 2.5);
        SpellMakerTemplate strike = SpellMakerTemplates.get("hateful_strike").orElseThrow();
        ParamValues v = ParamValues.defaultsFor(strike);
        v.setRaw("strikes", "1");
        // The surrounding spaces check that the id is trimmed before lookup.
        v.setRaw("spellId", " spelltest:recorder ");
        v.setRaw("spellLevel", "3");
        strike.cast(world.level, world.caster, v);
        world.tick(2);
        assertEquals(List.of(3), CASTS);
        // One cast at level 3 and an unchanged golem show the bound spell replaced the damage.
        assertEquals(100F, golem.m_21223_());

        for (String unbound : new String[]{"", "spelltest:missing"}) {
            v.setRaw("spellId", unbound);
            float before = golem.m_21223_();
            strike.cast(world.level, world.caster, v);
            world.tick(2);
            assertEquals(List.of(3), CASTS);
            // Blank and unknown ids both fall back to the strike with no new cast. It deals 10
            // plus 5% of what is left: 100 to 85, then 85 to 70.75.
            assertEquals(before - 10F - before * 0.05F, golem.m_21223_(), 1e-4);
        }
    }
}
