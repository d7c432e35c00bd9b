/*
 * Runs a countdown around a safe circle, followed by a blast. cast either fixes a ground-snapped
 * centre or leaves it null to follow the caster, then starts countdownTick. countdownTick
 * reschedules itself every tick, drawing the safe ring, warning flares in the band between
 * safeRadius and blastRadius, and a bell with rising pitch, until age reaches the countdown.
 * detonate then damages and pushes every gathered entity whose horizontal distance from the centre
 * exceeds safeRadius. If the caster fails m_6084_ on any tick, the chain stops without detonating.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Place a safe circle; after a countdown everything outside it is blasted
 * and knocked up.
 */
public class SafeZoneCataclysmSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "safe_zone_cataclysm";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BOSS;
    }

    @Override
    public String displayName() {
        return "Safe Zone Cataclysm";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Safe Circle Particle"),
                ParamDef.particleParam("warningParticle", "minecraft:flame", "Doomed Area Warning Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.boolParam("safeZoneFollowsCaster", true, "Safe Circle Follows the Caster"),
                ParamDef.floatParam("range", 16.0F, "Placement Range (when not following the caster)"),
                ParamDef.floatParam("safeRadius", 3.5F, "Safe Circle Radius"),
                ParamDef.floatParam("blastRadius", 20.0F, "Cataclysm Radius"),
                ParamDef.intParam("countdownTicks", 80, "Countdown Before the Blast (ticks)"),
                ParamDef.floatParam("blastDamage", 30.0F, "Blast Damage"),
                ParamDef.floatParam("launchStrength", 0.9F, "Upward Launch Strength"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        boolean follow = values.getBoolean("safeZoneFollowsCaster", true);
        // null marks follow mode, in which countdownTick substitutes caster.m_20182_() on each
        // tick. Otherwise the targeted point within range is passed through groundSnap and stays
        // fixed for the whole countdown.
        Vec3 planted = follow ? null : SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 16.0F)));
        // The countdown is clamped to at least 1, so a zero countdownTicks still detonates on the
        // second call, one tick after the cast.
        int countdown = Math.max(1, values.getInt("countdownTicks", 80));
        countdownTick(level, caster, values, planted, 0, countdown);
    }

    private void countdownTick(ServerLevel level, LivingEntity caster, ParamValues values,
                               Vec3 planted, int age, int countdown) {
        if (!caster.m_6084_()) {
            return;
        }
        // The centre is recomputed every tick, so a following circle tracks the caster and
        // detonate uses the caster's position on the final tick.
        Vec3 center = planted != null ? planted : caster.m_20182_();
        float safeRadius = Math.max(1.0F, values.getFloat("safeRadius", 3.5F));
        // safeRadius is at least 1 and blastRadius at least one block larger, so the doomed band
        // always has positive width. For example, safeRadius 5 with blastRadius 4 yields a
        // blastRadius of 6.
        float blastRadius = Math.max(safeRadius + 1.0F, values.getFloat("blastRadius", 20.0F));

        // Detonation happens on the call where age equals countdown, which is countdown ticks
        // after the first call. Returning here ends the chain.
        if (age >= countdown) {
            detonate(level, caster, values, center, safeRadius, blastRadius);
            return;
        }
        // Safe circle + a warning that grows denser as the blast nears.
        if (age % 2 == 0) {
            ParticleOptions safe = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:end_rod"));
            // The ring is drawn every other tick with max(16, safeRadius * 8) points: radius 3.5
            // gives 28 points and radius 1 gives 16.
            SpellMakerUtil.spawnParticleRing(level, safe, center, safeRadius, Math.max(16, (int) (safeRadius * 8)));
        }
        if (age % 4 == 0) {
            ParticleOptions warn = SpellMakerUtil.resolveParticle(values.getResourceLocation("warningParticle", "minecraft:flame"));
            if (warn != null) {
                // The flare count grows linearly with progress. With countdown 80, age 40 gives 6
                // + 720 / 80 = 15. The last drawn age is 76, giving 23, so 24 is never reached.
                int flares = 6 + (int) ((float) (18 * age) / countdown);
                for (int i = 0; i < flares; i++) {
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                    // The distance adds a fraction from m_188500_ of the band width to safeRadius,
                    // placing flares outward of the safe ring rather than inside it.
                    double dist = safeRadius + level.f_46441_.m_188500_() * (blastRadius - safeRadius);
                    level.m_8767_(warn,
                            center.f_82479_ + Math.cos(angle) * dist, center.f_82480_ + 0.2,
                            center.f_82481_ + Math.sin(angle) * dist, 1, 0.1, 0.3, 0.1, 0.01);
                }
            }
        }
        if (age % 20 == 0) {
            // The bell rings every 20 ticks with pitch rising from 0.6. With countdown 80, ages 0,
            // 20, 40 and 60 give pitches 0.6, 0.8, 1.0 and 1.2.
            float pitch = 0.6F + (0.8F * age) / countdown;
            SpellMakerUtil.playSoundId(level, center, "minecraft:block.note_block.bell", 1.5F, pitch);
        }
        DelayedTaskScheduler.schedule(() -> countdownTick(level, caster, values, planted, age + 1, countdown), 1);
    }

    private void detonate(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 center, float safeRadius, float blastRadius) {
        float damage = values.getFloat("blastDamage", 30.0F);
        float launch = values.getFloat("launchStrength", 0.9F);
        String school = values.getString("school", "irons_spellbooks:fire");
        // Comparing against the squared radius avoids taking a square root for each target.
        double safeSq = safeRadius * safeRadius;

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, blastRadius, caster)) {
            double dx = target.m_20185_() - center.f_82479_;
            double dz = target.m_20189_() - center.f_82481_;
            // Only X and Z are compared, so height relative to the centre is ignored, and a target
            // exactly on the edge counts as safe.
            if (dx * dx + dz * dz <= safeSq) {
                continue; // standing in the safe circle
            }
            // Each target outside the circle is damaged first, then given launch as the middle
            // component of m_5997_ with zero on the other two, and then has f_19864_ set.
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            target.m_5997_(0.0, launch, 0.0);
            target.f_19864_ = true;
        }
        // Explosion particles scattered across the doomed area.
        for (int i = 0; i < 40; i++) {
            // Forty particles are scattered at a random angle and distance over the same band as
            // the warning flares.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double dist = safeRadius + level.f_46441_.m_188500_() * (blastRadius - safeRadius);
            level.m_8767_(ParticleTypes.f_123813_,
                    center.f_82479_ + Math.cos(angle) * dist, center.f_82480_ + 0.5,
                    center.f_82481_ + Math.sin(angle) * dist, 1, 0.3, 0.3, 0.3, 0.0);
        }
        // The configured burst and both sounds fire at the centre whether or not any target was
        // hit.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:end_rod"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, values, particle);
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.generic.explode", 3.0F, 0.5F);
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.lightning_bolt.thunder", 2.0F, 0.8F);
    }
}
