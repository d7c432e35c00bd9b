/*
 * Records the caster's position and health at cast time. It then runs a chain of one-tick tasks
 * that draw an afterimage at that spot until the delay runs out. ghostTick reschedules itself with
 * age + 1 through DelayedTaskScheduler, carrying the snapshot and the parameter values in its
 * lambda. When age reaches the delay it calls rewind. rewind moves the caster back to the
 * snapshot, may raise their health to the snapshot value, and damages everything around the
 * snapshot. The chain stops with no rewind if the caster fails the first check in ghostTick or is
 * no longer in the same level.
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
 * A delayed rewind: leave an afterimage at the caster's position and, after a
 * delay, snap back to where they stood — health included — with an arrival
 * blast.
 *
 * <p>The position and health are snapshotted at cast time; while waiting, a
 * particle afterimage marks the spot and a thread ties it to the caster.</p>
 */
public class ChronobreakSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "chronobreak"; }
    @Override public TemplateCategory category() { return TemplateCategory.SIGNATURE; }
    @Override public String displayName() { return "Chronobreak"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Afterimage Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.intParam("rewindDelayTicks", 80, "Rewind After (ticks)"),
                ParamDef.boolParam("restoreHealth", true, "Restore Health to the Snapshot"),
                ParamDef.floatParam("arrivalRadius", 4.0F, "Arrival Blast Radius"),
                ParamDef.floatParam("arrivalDamage", 10.0F, "Arrival Blast Damage")));
        list.addAll(SpellMakerUtil.dotParams(false));
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) {
            return;
        }
        // Captured once here. The rewind returns to this point no matter where the caster moves in
        // the meantime.
        Vec3 snapshot = caster.m_20182_();
        float health = caster.m_21223_();
        SpellMakerUtil.playSoundId(level, snapshot, "minecraft:block.beacon.power_select", 1.0F, 1.6F);
        // The delay is clamped to at least 1, so the earliest rewind happens on the second tick of
        // the chain, at age 1.
        ghostTick(level, caster, v, snapshot, health, 0, Math.max(1, v.getInt("rewindDelayTicks", 80)));
    }

    /** The afterimage window: a persistent trail until the rewind lands. */
    private void ghostTick(ServerLevel level, LivingEntity caster, ParamValues v,
                           Vec3 snapshot, float health, int age, int delay) {
        // Ending here drops the whole chain, so neither the rewind nor the arrival damage ever
        // happens.
        if (!caster.m_6084_() || caster.m_9236_() != level) {
            return;
        }
        // With the default 80, the afterimage ticks run from age 0 through 79 and the rewind
        // happens on the tick where age is 80.
        if (age >= delay) {
            rewind(level, caster, v, snapshot, health);
            return;
        }
        ParticleOptions p = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:end_rod"));
        // Particles only every third tick. Age 0 always draws.
        if (p != null && age % 3 == 0) {
            // The emptied afterimage, and a faint thread still tied to you.
            level.m_8767_(p, snapshot.f_82479_,
                    snapshot.f_82480_ + caster.m_20206_() * 0.5, snapshot.f_82481_,
                    4, 0.2, caster.m_20206_() * 0.35, 0.2, 0.0);
            // Sits inside the every-third-tick branch. Since 9 is a multiple of 3, the thread is
            // still drawn on every ninth tick (0, 9, 18 and so on).
            if (age % 9 == 0) {
                SpellMakerUtil.spawnParticleLine(level, p,
                        snapshot.m_82520_(0, 1.0, 0), caster.m_20182_().m_82520_(0, 1.0, 0), 8);
            }
        }
        // A warning 20 ticks before the rewind, at age 60 by default. With a delay under 20 this
        // age is negative and the sound never plays.
        if (age == delay - 20) {
            SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                    "minecraft:block.portal.trigger", 0.6F, 1.8F);
        }
        // One tick later. The lambda captures the same snapshot, health and parameter values for
        // every step.
        DelayedTaskScheduler.schedule(
                () -> ghostTick(level, caster, v, snapshot, health, age + 1, delay), 1);
    }

    /** Snap back: position snapshot restored, health too, arrival burst out. */
    private void rewind(ServerLevel level, LivingEntity caster, ParamValues v,
                        Vec3 snapshot, float health) {
        // Depart: a brief pull of time catching up to you.
        level.m_8767_(ParticleTypes.f_123789_, caster.m_20185_(),
                caster.m_20186_() + 1.0, caster.m_20189_(), 30, 0.3, 0.6, 0.3, 0.05);

        // Arrive: back at the snapshot, with fall distance and motion cleared.
        caster.m_6021_(snapshot.f_82479_, snapshot.f_82480_, snapshot.f_82481_);
        caster.f_19789_ = 0.0F;
        caster.m_20256_(Vec3.f_82478_);
        caster.f_19864_ = true;

        // Only ever raises health, capped at the current maximum. For example, a snapshot of 18
        // with current health 6 and a maximum of 20 sets 18. If the maximum has dropped to 16, it
        // sets 16.
        if (v.getBoolean("restoreHealth", true) && health > caster.m_21223_()) {
            caster.m_21153_(Math.min(caster.m_21233_(), health));
        }

        float radius = v.getFloat("arrivalRadius", 4.0F);
        String school = v.getString("school", "irons_spellbooks:ender");
        // Centred on the snapshot the caster has just moved back to, not on where they stood a
        // moment before.
        for (LivingEntity t : SpellMakerUtil.gatherInRadius(level, snapshot, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, t,
                    v.getFloat("arrivalDamage", 10.0F), school, v);
        }
        ParticleOptions p = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:end_rod"));
        // At least 12 points, growing with the radius. A radius of 4 gives 24.
        SpellMakerUtil.spawnParticleRing(level, p, snapshot, radius, Math.max(12, (int) (radius * 6.0F)));
        if (p != null) {
            SpellMakerUtil.sendParticleBurst(level, snapshot.f_82479_,
                    snapshot.f_82480_ + 1.0, snapshot.f_82481_, v, p);
        }
        SpellMakerUtil.playSoundId(level, snapshot, "minecraft:entity.enderman.teleport", 1.2F, 0.6F);
        SpellMakerUtil.playSoundId(level, snapshot, "minecraft:entity.generic.explode", 1.0F, 1.4F);
    }
}
