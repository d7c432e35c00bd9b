/*
 * Places a damaging pool on the ground at the aimed point and keeps it alive by rescheduling
 * poolTick one tick at a time. It stops when the duration runs out or the caster fails the m_6084_
 * check. Each step may draw the edge ring and a fill burst, and on pulse ticks damages every
 * entity gatherInRadius returns within the current radius. The radius passes from step to step as
 * an argument and grows after any pulse that hits something, up to a cap.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Defile: a seeping pool at the targeted ground that grows a little for every enemy
 * it hits, damaging anyone inside on a steady pulse for a few seconds.
 */
public class DefileSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "defile";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BOSS;
    }

    @Override
    public String displayName() {
        return "Defile";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:squid_ink", "Pool Particle"),
                ParamDef.particleParam("edgeParticle", "minecraft:soul_fire_flame", "Pool Edge Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("range", 14f, "Max Placement Range"),
                ParamDef.floatParam("startRadius", 1.5f, "Starting Radius"),
                ParamDef.floatParam("growthPerHit", 0.3f, "Radius Gained Per Entity Hit"),
                ParamDef.floatParam("maxRadius", 10f, "Max Radius"),
                ParamDef.intParam("durationTicks", 240, "Pool Duration (ticks)"),
                ParamDef.intParam("pulseIntervalTicks", 10, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("damagePerPulse", 3.0f, "Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:squid_ink"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 14f)));
        int duration = Math.max(1, values.getInt("durationTicks", 240));
        // The starting radius is floored at 0.5, so a zero or negative setting still gives a pool
        // with a real area.
        poolTick(level, caster, values, center, Math.max(0.5f, values.getFloat("startRadius", 1.5f)), 0, duration);
    }

    private void poolTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, float radius, int age, int duration) {
        // Returning here ends the chain; no final pulse runs.
        if (!caster.m_6084_() || age >= duration) return;

        // Edge ring plus a burst at a random point inside the pool.
        float nextRadius = radius;
        // Visuals run only on every third tick.
        if (age % 3 == 0) {
            ParticleOptions edge = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("edgeParticle", "minecraft:soul_fire_flame"));
            // The particle count scales with the circumference: radius 1.5 gives the floor of 10,
            // and radius 4 gives 28.
            SpellMakerUtil.spawnParticleRing(level, edge, center, radius,
                    Math.max(10, (int) (radius * 7f)));
            ParticleOptions fill = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:squid_ink"));
            if (fill != null) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                // Taking the square root of the random draw spreads bursts evenly over the disc's
                // area; a plain draw would crowd them near the center.
                double dist = Math.sqrt(level.f_46441_.m_188500_()) * radius;
                SpellMakerUtil.sendParticleBurst(level, center.f_82479_ + Math.cos(angle) * dist,
                        center.f_82480_ + 0.1, center.f_82481_ + Math.sin(angle) * dist, values, fill);
            }
        }

        int interval = Math.max(1, values.getInt("pulseIntervalTicks", 10));
        // Age 0 is a pulse tick, so the pool hits at once. With 240 ticks and interval 10, pulses
        // land at ages 0, 10, and so on up to 230, 24 in all.
        if (age % interval == 0) {
            float damage = values.getFloat("damagePerPulse", 3.0f);
            String school = values.getString("school", "irons_spellbooks:eldritch");
            List<LivingEntity> hits = SpellMakerUtil.gatherInRadius(level, center, radius, caster);
            for (LivingEntity target : hits) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
            if (!hits.isEmpty()) {
                // The cap is at least the current radius, so a maxRadius below it never shrinks
                // the pool.
                float maxRadius = Math.max(radius, values.getFloat("maxRadius", 10f));
                // For example, radius 1.5 with three entities hit and growth 0.3 gives 2.4. At the
                // cap the result equals radius, and no heartbeat plays.
                nextRadius = Math.min(maxRadius,
                        radius + values.getFloat("growthPerHit", 0.3f) * hits.size());
                if (nextRadius > radius) {
                    SpellMakerUtil.playSoundId(level, center,
                            "minecraft:entity.warden.heartbeat", 0.8f, 0.8f);
                }
            }
        }

        // Copied into an effectively final local so the lambda can capture the possibly grown
        // radius.
        float r = nextRadius;
        DelayedTaskScheduler.schedule(
                () -> poolTick(level, caster, values, center, r, age + 1, duration), 1);
    }
}
