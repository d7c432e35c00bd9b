/*
 * Simulates a bolt that moves one step per tick from caster.m_146892_() along the normalized
 * m_20154_() vector, then fires scan pulses where it lands. flyBolt ray-casts each step against
 * block colliders and reschedules itself until a block is hit or the next step would reach
 * boltRange. It then fixes the landing point and queues all pulses at once. Each pulse gathers
 * entities within revealRadius, applies the f_19619_ effect (and optional damage) only to those
 * with a clear line from the landing point, and schedules expanding particle rings. Every step and
 * pulse does nothing once the caster fails m_6084_.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Fire a bolt; where it lands, scan pulses reveal nearby enemies in line of
 * sight — each pulse applies glowing, optionally damages, and draws an
 * expanding scan-ring visual. Multiple delayed pulses by default.
 */
public class ReconBoltSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "recon_bolt";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SIGNATURE;
    }

    @Override
    public String displayName() {
        return "Recon Bolt";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Scan Pulse Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("boltRange", 40.0F, "Bolt Range"),
                ParamDef.floatParam("boltSpeed", 2.0F, "Bolt Speed (blocks/tick)"),
                ParamDef.intParam("pulses", 2, "Scan Pulses"),
                ParamDef.intParam("pulseIntervalTicks", 30, "Ticks Between Pulses"),
                ParamDef.floatParam("revealRadius", 30.0F, "Reveal Radius"),
                ParamDef.intParam("glowTicks", 80, "Glowing Duration (ticks)"),
                ParamDef.floatParam("pulseDamage", 0.0F, "Damage Per Pulse (0 = reveal only)")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:item.crossbow.shoot", 1.0F, 1.2F);
        // travelled starts at 0, and the direction is normalized so that each step advances
        // exactly speed blocks.
        flyBolt(level, caster, values, caster.m_146892_(), caster.m_20154_().m_82541_(), 0.0);
    }

    private void flyBolt(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 pos, Vec3 dir, double travelled) {
        if (!caster.m_6084_()) {
            return;
        }
        // Speed is floored at 0.2 so a zero or negative boltSpeed cannot leave the bolt
        // rescheduling in place forever.
        float speed = Math.max(0.2F, values.getFloat("boltSpeed", 2.0F));
        Vec3 next = pos.m_82549_(dir.m_82490_(speed));
        // The segment from the current point to the next is tested against block collision shapes,
        // ignoring fluids. The bolt therefore stops at the first solid block it would cross during
        // this step.
        HitResult hit = level.m_45547_(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:electric_spark"));
        // The bolt keeps flying only when nothing was hit and this step stays short of boltRange.
        // With range 40 and speed 2, the call carrying travelled 38 computes 38 + 2 >= 40 and
        // lands at that step's endpoint without any block hit.
        if (hit.m_6662_() == HitResult.Type.MISS && !(travelled + speed >= values.getFloat("boltRange", 40.0F))) {
            if (particle != null) {
                level.m_8767_(particle, next.f_82479_, next.f_82480_, next.f_82481_, 2, 0.02, 0.02, 0.02, 0.0);
            }
            DelayedTaskScheduler.schedule(() -> flyBolt(level, caster, values, next, dir, travelled + speed), 1);
            return;
        }
        // Bolt impacts: schedule periodic scan pulses.
        Vec3 stuck = hit.m_6662_() != HitResult.Type.MISS
                ? hit.m_82450_().m_82546_(dir.m_82490_(0.3)) : next;
        // On a block hit, stuck is the hit location pulled 0.3 blocks back along the flight
        // direction, so pulses originate just outside the block. On a range-out it is the final
        // step endpoint.
        SpellMakerUtil.playSoundId(level, stuck, "minecraft:item.trident.hit_ground", 1.0F, 1.4F);
        // Pulse count and interval are both clamped to at least 1. Pulse i fires 10 + i * interval
        // ticks after landing; with the defaults of 2 pulses and 30 ticks, that is ticks 10 and
        // 40.
        int pulses = Math.max(1, values.getInt("pulses", 2));
        int interval = Math.max(1, values.getInt("pulseIntervalTicks", 30));
        for (int i = 0; i < pulses; i++) {
            // All pulses are queued at once and share the fixed stuck point, so later pulses do
            // not follow anything.
            DelayedTaskScheduler.schedule(() -> pulse(level, caster, values, stuck), 10 + i * interval);
        }
    }

    private void pulse(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 bolt) {
        // A pulse that is already queued does nothing if the caster fails m_6084_ by the time it
        // runs.
        if (!caster.m_6084_()) {
            return;
        }
        float radius = values.getFloat("revealRadius", 30.0F);
        // The effect duration is clamped to at least 1 tick, so a zero glowTicks still applies a
        // one-tick effect.
        int glow = Math.max(1, values.getInt("glowTicks", 80));
        float damage = values.getFloat("pulseDamage", 0.0F);
        String school = values.getString("school", "irons_spellbooks:lightning");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, bolt, radius, caster)) {
            // Reveal requires line of sight from the bolt point.
            HitResult sight = level.m_45547_(new ClipContext(bolt, target.m_146892_(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            // Any block between the bolt point and the target's m_146892_ point skips that target
            // entirely, so it gets neither the effect nor damage.
            if (sight.m_6662_() != HitResult.Type.MISS) {
                continue;
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, glow, 0, false, false));
            // pulseDamage defaults to 0, which makes each pulse reveal-only.
            if (damage > 0.0F) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }
        // Scan ring visual.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:electric_spark"));
        // Rings are drawn at radii 2, 6, 10 and so on up to revealRadius, each delayed by r / 4
        // ticks using integer division. With radius 30 the radii are 2 to 30 with delays 0 to 7,
        // so the ring appears to spread outward.
        for (int r = 2; r <= radius; r += 4) {
            // The loop variable is copied into an effectively final local so the lambda can
            // capture it.
            int ringRadius = r;
            // The point count scales with the radius but never drops below 12: radius 2 gives 12
            // points and radius 30 gives 120.
            DelayedTaskScheduler.schedule(() -> SpellMakerUtil.spawnParticleRing(
                    level, particle, bolt, ringRadius, Math.max(12, ringRadius * 4)), r / 4);
        }
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, bolt.f_82479_, bolt.f_82480_, bolt.f_82481_, values, particle);
        }
        SpellMakerUtil.playSoundId(level, bolt, "minecraft:block.amethyst_block.resonate", 1.5F, 1.4F);
    }
}
