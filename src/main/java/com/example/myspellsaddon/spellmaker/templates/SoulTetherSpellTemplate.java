/*
 * Defines a boss spell that tethers the one or two creatures nearest an aimed point with a
 * particle beam, then reruns itself once per tick through DelayedTaskScheduler. cast picks the
 * pair and starts tetherTick at age 0. Each tetherTick redraws the beam between the current
 * endpoint positions. On every tickInterval-th age it also damages bystanders on the beam and
 * deals tension damage past the slack. It may then reel the endpoints together and schedules its
 * successor with age + 1. All per-cast state travels in the call's arguments.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class SoulTetherSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "soul_tether"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Soul Tether"; }

    @Override
    public List<ParamDef> params() {
        // List.of is wrapped in an ArrayList because the shared particle-slot and spell-only
        // params are appended afterwards.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul_fire_flame", "Tether Beam Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("range", 18.0f, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 8.0f, "Radius Around the Aimed Point to Find the Pair"),
                ParamDef.intParam("durationTicks", 120, "Tether Duration (ticks)"),
                ParamDef.intParam("tickInterval", 5, "Ticks Between Damage Checks"),
                ParamDef.floatParam("beamDamage", 4.0f, "Damage to Anything Crossing the Beam"),
                ParamDef.floatParam("beamThickness", 0.6f, "Beam Hit Thickness"),
                ParamDef.floatParam("slackDistance", 4.0f, "Free Distance Before Tension Damage"),
                ParamDef.floatParam("tensionDamagePerBlock", 0.8f, "Tension Damage Per Block Past the Slack"),
                ParamDef.boolParam("pullTogether", true, "Reel the Pair Back Together"),
                ParamDef.floatParam("pullStrength", 0.12f, "Reel Strength"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul_fire_flame"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override handles the cast, none of the tether logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 18f));
        List<LivingEntity> near = SpellMakerUtil.gatherInRadius(
                level, aim, values.getFloat("searchRadius", 8f), caster);
        if (near.isEmpty()) return;
        // The sort is ascending by m_20238_(aim), so first has the smallest value and second the
        // next; with a single candidate second stays null and the fixed anchor becomes the other
        // end.
        near.sort(Comparator.comparingDouble(t -> t.m_20238_(aim)));
        LivingEntity first = near.get(0);
        LivingEntity second = near.size() > 1 ? near.get(1) : null;

        // If there's only one, the other end of the tether stays at the first creature's starting position.
        Vec3 anchor = first.m_20182_();

        SpellMakerUtil.playSoundId(level, first.m_20182_(), "minecraft:block.chain.place", 1.2f, 0.6f);

        // The duration is clamped to at least 1, so durationTicks 0 still runs the age-0 tick, and
        // the age-1 call then stops.
        int duration = Math.max(1, values.getInt("durationTicks", 120));
        tetherTick(level, caster, values, first, second, anchor, 0, duration);
    }

    private void tetherTick(ServerLevel level, LivingEntity caster, ParamValues values,
                            LivingEntity first, LivingEntity second, Vec3 anchor,
                            int age, int duration) {
        // Returning here without scheduling is the only way the tick chain ends: duration reached,
        // or the caster or an endpoint failing m_6084_.
        if (!caster.m_6084_() || age >= duration || !first.m_6084_()) return;
        if (second != null && !second.m_6084_()) return;

        // Recompute endpoint positions live — the tether tracks the creatures as they move.
        Vec3 a = first.m_20182_().m_82520_(0, first.m_20206_() * 0.5, 0);
        // Both ends are raised to mid-height: a creature by half its m_20206_, the fixed anchor by
        // a flat 0.5.
        Vec3 b = second != null
                ? second.m_20182_().m_82520_(0, second.m_20206_() * 0.5, 0)
                : anchor.m_82520_(0, 0.5, 0);

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:soul_fire_flame"));
        // Two particles per unit of distance with a floor of 4, e.g. 10 apart gives 20 particles
        // and 1 apart gives 4.
        SpellMakerUtil.spawnParticleLine(level, particle, a, b,
                Math.max(4, (int) (a.m_82554_(b) * 2)));

        int interval = Math.max(1, values.getInt("tickInterval", 5));
        // Damage only runs on ages divisible by the interval; with defaults (interval 5, duration
        // 120) that is ages 0, 5, …, 115, 24 checks.
        if (age % interval == 0) {
            String school = values.getString("school", "irons_spellbooks:blood");
            float beamDamage = values.getFloat("beamDamage", 4.0f);
            float thickness = Math.max(0.1f, values.getFloat("beamThickness", 0.6f));

            // Damage bystanders crossing the beam (the endpoints themselves are excluded).
            for (LivingEntity crosser :
                    SpellMakerUtil.gatherAlongLine(level, a, b, caster, thickness)) {
                // The endpoints are skipped so only bystanders take beam damage; when second is
                // null the comparison never matches a creature.
                if (crosser == first || crosser == second) continue;
                SpellMakerUtil.applyDamage(level, caster, caster, crosser, beamDamage, school, values);
            }

            // Tension past the slack threshold burns both ends of the tether.
            double distance = a.m_82554_(b);
            // Tension scales linearly with distance past the slack: 10 apart with slack 4 gives
            // excess 6, and 6 × 0.8 = 4.8 damage to each end.
            double excess = distance - values.getFloat("slackDistance", 4.0f);
            if (excess > 0) {
                float tension = (float) (excess * values.getFloat("tensionDamagePerBlock", 0.8f));
                SpellMakerUtil.applyDamage(level, caster, caster, first, tension, school, values);
                if (second != null) {
                    SpellMakerUtil.applyDamage(level, caster, caster, second, tension, school, values);
                }
                // The burst is placed at the beam's midpoint and is skipped when the particle id
                // did not resolve.
                if (particle != null) {
                    SpellMakerUtil.sendParticleBurst(level,
                            (a.f_82479_ + b.f_82479_) / 2, (a.f_82480_ + b.f_82480_) / 2, (a.f_82481_ + b.f_82481_) / 2,
                            values, particle);
                }
            }
        }

        // Pull both endpoints toward each other once past the slack threshold.
        if (values.getBoolean("pullTogether", true)) {
            // The reel check sits outside the interval gate, so it runs every tick using the
            // positions computed at the start of this tick.
            double slack = values.getFloat("slackDistance", 4.0f);
            if (a.m_82554_(b) > slack) {
                float strength = values.getFloat("pullStrength", 0.12f);
                // Each end is nudged along the vector to the other end; the second pull reverses
                // it.
                reel(first, b.m_82546_(a), strength);
                if (second != null) reel(second, a.m_82546_(b), strength);
            }
        }

        // The next tick is scheduled rather than called directly, so one call runs per game tick
        // instead of recursing on the stack.
        DelayedTaskScheduler.schedule(() ->
                tetherTick(level, caster, values, first, second, anchor, age + 1, duration), 1);
    }

    /** Gentle velocity nudge toward the other endpoint. */
    private static void reel(LivingEntity entity, Vec3 toward, float strength) {
        // Only the horizontal component is used, so reeling never lifts or drops a creature.
        Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_);
        // An offset this small gives no usable direction, so no nudge is applied.
        if (flat.m_82556_() < 0.0001) return;
        Vec3 pull = flat.m_82541_().m_82490_(strength);
        // The pull is added to the existing velocity rather than replacing it, so repeated ticks
        // accumulate.
        entity.m_20256_(entity.m_20184_().m_82520_(pull.f_82479_, 0, pull.f_82481_));
        entity.f_19864_ = true;
    }
}
