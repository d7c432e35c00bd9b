/*
 * Runs a charge-then-release gaze attack as a chain of one-tick steps on DelayedTaskScheduler.
 * cast starts windupTick, which draws the swirl and reschedules itself each tick until the wind-up
 * count is reached, then calls gaze once. gaze reads its parameters from v at that moment and
 * tests each entity gathered in the radius against a facing angle and an optional sight check.
 * Each entity that passes takes damage, three timed effects and a particle burst. With pinning on,
 * each hit entity also gets its own pinTick chain that holds it at the spot where it was hit.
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

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Gorgon's Gaze: after a chargeup, anyone within a radius who is looking in the caster's general direction is petrified — slowness, mining fatigue, weakness, optional pinning in place. */
public class GorgonsGazeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "gorgons_gaze"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Gorgon's Gaze"; }

    /**
     * Thirteen core parameters come first, then the shared particle-slot and spell-only ones. The
     * list is copied into an ArrayList because the List.of result is fixed-size and cannot take
     * addAll.
     */
    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:witch", "Gaze Wind-Up Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.intParam("windupTicks", 30, "Wind-Up Before the Gaze Lands (ticks)"),
                ParamDef.floatParam("radius", 16.0F, "Gaze Radius"),
                ParamDef.floatParam("facingAngleDegrees", 60.0F, "Counts as 'Looking at You' Within (degrees)"),
                ParamDef.boolParam("requireLineOfSight", true, "Walls Block the Gaze"),
                ParamDef.floatParam("damage", 6.0F, "Petrify Damage"),
                ParamDef.intParam("petrifyTicks", 80, "Petrify Duration (ticks)"),
                ParamDef.intParam("slownessAmplifier", 4, "Slowness Amplifier While Petrified"),
                ParamDef.boolParam("pinInPlace", true, "Pin Petrified Targets in Place"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:witch"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When tryBoundSpellOverride returns true the cast ends here and no wind-up starts.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // Clamped to at least 1, so a zero or negative setting still gives one swirl tick, and the
        // gaze lands one tick after the cast rather than on it.
        int windup = Math.max(1, v.getInt("windupTicks", 30));
        windupTick(level, caster, v, 0, windup);
    }

    // The winding-up eye swirl — motes orbiting tighter as the gaze charges for release.
    private void windupTick(ServerLevel level, LivingEntity caster, ParamValues v, int age, int windup) {
        // The caster is re-checked on every step. If m_6084_ fails at any tick, the chain stops
        // and the gaze never fires.
        if (!caster.m_6084_()) return;
        if (age >= windup) {
            gaze(level, caster, v);
            return;
        }
        // Motes are drawn on even ages only. The orbit radius falls linearly from 2.9 at age 0
        // toward 0.4 at the end: with windup 30, age 15 gives t = 0.5 and r = 1.65. The three
        // motes sit 120 degrees apart and the set turns 0.6 radians per tick.
        if (age % 2 == 0) {
            ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:witch"));
            if (particle != null) {
                double t = age / (double) windup;
                double r = 2.5 * (1.0 - t) + 0.4;
                double spin = age * 0.6;
                Vec3 eye = caster.m_146892_();
                for (int i = 0; i < 3; i++) {
                    double a = spin + i * Math.PI * 2.0 / 3.0;
                    level.m_8767_(particle, eye.f_82479_ + Math.cos(a) * r, eye.f_82480_, eye.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
                }
            }
        }
        if (age % 10 == 0) {
            // The pitch rises with progress, from 0.8 at age 0 toward 1.6. With windup 30, the cue
            // at age 20 plays at about 1.33.
            SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.elder_guardian.ambient", 0.8F, 0.8F + 0.8F * age / windup);
        }
        DelayedTaskScheduler.schedule(() -> windupTick(level, caster, v, age + 1, windup), 1);
    }

    private void gaze(ServerLevel level, LivingEntity caster, ParamValues v) {
        float radius = v.getFloat("radius", 16.0F);
        // The angle is clamped to 1..180 degrees before its cosine is taken, and facing must reach
        // that value. 60 gives 0.5, 90 gives 0, and 180 gives -1, so at 180 any facing passes.
        double facingCos = Math.cos(Math.toRadians(Math.max(1.0F, Math.min(180.0F, v.getFloat("facingAngleDegrees", 60.0F)))));
        boolean needSight = v.getBoolean("requireLineOfSight", true);
        float damage = v.getFloat("damage", 6.0F);
        String school = v.getString("school", "irons_spellbooks:nature");
        int petrify = Math.max(1, v.getInt("petrifyTicks", 80));
        int slowAmp = Math.max(0, v.getInt("slownessAmplifier", 4));
        boolean pin = v.getBoolean("pinInPlace", true);
        Vec3 casterEye = caster.m_146892_();
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.elder_guardian.curse", 1.2F, 0.7F);
        level.m_8767_(ParticleTypes.f_123747_, casterEye.f_82479_, casterEye.f_82480_, casterEye.f_82481_, 1, 0, 0, 0, 0);
        for (LivingEntity e : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), radius, caster)) {
            Vec3 toCaster = casterEye.m_82546_(e.m_146892_());
            // A target whose eye coincides with the caster's eye has no direction to test, so it
            // is skipped before the facing check.
            if (toCaster.m_82556_() < 1.0E-4) continue;
            double facing = e.m_20154_().m_82541_().m_82526_(toCaster.m_82541_());
            if (facing < facingCos) continue;
            if (needSight && !e.m_142582_(caster)) continue;
            SpellMakerUtil.applyDamage(level, caster, caster, e, damage, school, v);
            // All three effects last the petrify duration. Only the first uses the configurable
            // amplifier; the other two use fixed amplifiers of 2 and 1.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, petrify, slowAmp, false, true));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, petrify, 2, false, true));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, petrify, 1, false, true));
            // The gazed-at turns to stone — a burst of the gaze particle.
            ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:witch"));
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), v, particle);
            }
            // The anchor is the target's position at the moment of the hit. Each hit target runs
            // its own independent chain.
            if (pin) pinTick(level, e, e.m_20182_(), 0, petrify);
        }
    }

    private void pinTick(ServerLevel level, LivingEntity e, Vec3 anchor, int age, int duration) {
        // The chain ends after duration steps or as soon as m_6084_ fails for the target. Nothing
        // else cancels it.
        if (!e.m_6084_() || age >= duration) return;
        Vec3 motion = e.m_20184_();
        // Horizontal motion is zeroed on every tick. Vertical motion is kept only when it is
        // downward, so the target can fall but cannot rise under its own velocity.
        e.m_20334_(0.0, Math.min(0.0, motion.f_82480_), 0.0);
        // Past the 0.25 threshold, the target is moved back over the anchor's x and z. It keeps
        // its current height, so a fall can continue.
        if (e.m_20182_().m_82557_(anchor) > 0.25) e.m_6021_(anchor.f_82479_, e.m_20186_(), anchor.f_82481_);
        e.f_19864_ = true;
        if (age % 5 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 4, e.m_20205_() * 0.4, e.m_20206_() * 0.3, e.m_20205_() * 0.4, 0.0);
        }
        DelayedTaskScheduler.schedule(() -> pinTick(level, e, anchor, age + 1, duration), 1);
    }
}
