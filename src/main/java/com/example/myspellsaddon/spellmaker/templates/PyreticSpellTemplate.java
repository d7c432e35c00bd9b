/*
 * Runs a movement-punishment field. cast records a Vec3 for each entity that gatherInRadius
 * returns around the caster, then starts checkTick, which reschedules itself one tick later
 * through DelayedTaskScheduler until the duration runs out, the caster fails m_6084_, or no
 * targets are left. Every checkIntervalTicks ticks, each target's current Vec3 is compared with
 * the stored one. In pyretic mode a shift above moveThreshold deals damage; in biting cold mode a
 * shift at or below it does. The map and ParamValues of one cast are shared by every scheduled
 * tick of that cast.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Pyretic / biting-cold punishment field.
 * Pyretic: afflicted enemies that are MOVING take damage every check
 * interval. Biting cold: the opposite — afflicted enemies that are
 * STANDING STILL take damage. Movement is sampled per check with a
 * configurable threshold below which a shift does not count as moving.
 */
public class PyreticSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "pyretic";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BOSS;
    }

    @Override
    public String displayName() {
        return "Pyretic / Biting Cold";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:flame", "Afflicted Particle (Pyretic)"),
                ParamDef.particleParam("coldParticle", "minecraft:snowflake", "Afflicted Particle (Biting Cold)"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.boolParam("punishStillness", false, "Biting Cold Mode (hurt when standing still)"),
                ParamDef.floatParam("radius", 12.0F, "Affliction Radius Around the Caster"),
                ParamDef.intParam("durationTicks", 120, "Affliction Duration (ticks)"),
                ParamDef.intParam("checkIntervalTicks", 5, "Ticks Between Movement Checks"),
                ParamDef.floatParam("moveThreshold", 0.3F, "Distance Per Check That Counts as Moving"),
                ParamDef.floatParam("damagePerCheck", 3.0F, "Damage Per Failed Check")));
        // SpellMakerUtil supplies shared parameter groups, which are appended after this
        // template's own parameters: dotParams(false), one particle slot defaulting to flame, and
        // the spell-only options.
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:flame"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When tryBoundSpellOverride returns true, the cast is taken over there and no field is
        // created.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // Each target maps to the Vec3 it had at the last check. Each cast gets a new map, so
        // separate casts track their targets independently.
        Map<LivingEntity, Vec3> afflicted = new HashMap<>();
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(),
                values.getFloat("radius", 12.0F), caster)) {
            afflicted.put(target, target.m_20182_());
        }
        // With nobody in range there is nothing to track, so no sound plays and no ticks are
        // scheduled.
        if (afflicted.isEmpty()) {
            return;
        }
        boolean cold = values.getBoolean("punishStillness", false);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                cold ? "minecraft:block.powder_snow.step" : "minecraft:item.firecharge.use",
                1.2F, 0.8F);

        // The duration is clamped to at least 1, so a zero or negative durationTicks still runs
        // the tick at age 0. With 120, ticks run at ages 0 to 119.
        checkTick(level, caster, values, afflicted, 0,
                Math.max(1, values.getInt("durationTicks", 120)));
    }

    private void checkTick(ServerLevel level, LivingEntity caster, ParamValues values,
                           Map<LivingEntity, Vec3> afflicted, int age, int duration) {
        // Dead entries are pruned before the stop check, so the field ends early once every target
        // fails m_6084_.
        afflicted.keySet().removeIf(e -> !e.m_6084_());
        if (!caster.m_6084_() || age >= duration || afflicted.isEmpty()) {
            return;
        }
        // Parameters are re-read on every tick rather than captured once in cast.
        boolean cold = values.getBoolean("punishStillness", false);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(cold
                ? values.getResourceLocation("coldParticle", "minecraft:snowflake")
                : values.getResourceLocation("particle", "minecraft:flame"));
        // The interval is clamped to at least 1 so the modulo below can never divide by zero.
        int interval = Math.max(1, values.getInt("checkIntervalTicks", 5));
        float threshold = values.getFloat("moveThreshold", 0.3F);
        float damage = values.getFloat("damagePerCheck", 3.0F);
        String school = values.getString("school", "irons_spellbooks:fire");

        for (Map.Entry<LivingEntity, Vec3> entry : afflicted.entrySet()) {
            LivingEntity target = entry.getKey();
            // Ambient particles spawn only on every third tick (ages 0, 3, 6 and so on),
            // independent of the check interval.
            if (particle != null && age % 3 == 0) {
                level.m_8767_(particle,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_(), 2,
                        target.m_20205_() * 0.4, target.m_20206_() * 0.3,
                        target.m_20205_() * 0.4, 0.01);
            }
            // age > 0 skips tick 0, because cast has just taken the snapshot. With an interval of
            // 5, checks fall at ages 5, 10, 15 and so on, up to duration minus 1.
            if (age > 0 && age % interval == 0) {
                double moved = target.m_20182_().m_82554_(entry.getValue());
                // The comparison is strict, so a shift exactly equal to moveThreshold counts as
                // standing still.
                boolean moving = moved > threshold;
                // Pyretic: punish when moving. Biting cold: punish when NOT moving.
                boolean failed = moving != cold;
                // Example: moved 0.5 against a threshold of 0.3 gives moving true. With cold false
                // (pyretic), failed is true and damage applies; in biting cold mode the same
                // target is spared.
                if (failed) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    if (particle != null) {
                        SpellMakerUtil.sendParticleBurst(level,
                                target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), values, particle);
                    }
                }
                // The snapshot is refreshed whether or not damage was dealt, so each check
                // measures only the movement since the previous check and never an accumulated
                // drift.
                entry.setValue(target.m_20182_());
            }
        }
        // This is recursion through the scheduler with the same map. The chain ends only through
        // the conditions checked at the top.
        DelayedTaskScheduler.schedule(() -> checkTick(level, caster, values, afflicted, age + 1, duration), 1);
    }
}
