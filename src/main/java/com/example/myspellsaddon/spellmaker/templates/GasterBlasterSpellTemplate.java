/*
 * Fires several delayed beams at a target found near the point the caster aims at. cast resolves
 * the aim point and the nearest living target once, then schedules one spawnBlaster per blaster,
 * spaced staggerTicks apart. Each spawnBlaster picks a random spot on a ring around the target and
 * starts a chargeTick chain. That chain reschedules itself each tick, drawing skull particles and
 * a preview line, and calls fire once chargeTicks is reached. Every stage returns early when the
 * caster fails m_6084_, so blasters still pending or charging end without firing.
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
 * Summon skull-like gaster blasters around an aimed target. Each blaster
 * appears at a random point on a ring around the target, charges, then fires
 * a damaging beam toward it.
 */
public class GasterBlasterSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard ceiling on blasterCount, applied after the lower bound of 1.
     */
    private static final int MAX_BLASTERS = 12;

    @Override public String id() { return "gaster_blasters"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Gaster Blasters"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Beam Particle"),
                ParamDef.particleParam("skullParticle", "minecraft:soul_fire_flame", "Blaster Skull Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("range", 24.0F, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 6.0F, "Radius Around the Aimed Point to Find the Target"),
                ParamDef.intParam("blasterCount", 4, "Blasters (capped at 12)"),
                ParamDef.floatParam("ringRadius", 6.0F, "Blaster Distance From the Target"),
                ParamDef.floatParam("blasterHeight", 2.0F, "Blaster Height Above the Target"),
                ParamDef.intParam("staggerTicks", 6, "Ticks Between Each Blaster Appearing"),
                ParamDef.intParam("chargeTicks", 20, "Charge Time Before Firing (ticks)"),
                ParamDef.floatParam("beamLength", 18.0F, "Beam Length"),
                ParamDef.floatParam("beamWidth", 1.0F, "Beam Hit Width"),
                ParamDef.floatParam("damage", 8.0F, "Beam Damage")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 24.0F));
        // The target is null when nothing is found within searchRadius of the aimed point;
        // spawnBlaster then aims at that point itself.
        LivingEntity target = SpellMakerUtil.findNearestLiving(level, aim, v.getFloat("searchRadius", 6.0F), caster);
        // The count is clamped to between 1 and 12, so a setting of 20 gives 12 blasters and 0
        // gives 1.
        int count = Math.min(MAX_BLASTERS, Math.max(1, v.getInt("blasterCount", 4)));
        // The stagger may be 0, in which case every blaster is scheduled with a delay of 0. With
        // 6, blaster i is scheduled at i * 6, so the fourth blaster comes at 18.
        int stagger = Math.max(0, v.getInt("staggerTicks", 6));
        for (int i = 0; i < count; i++) {
            // The target and the aim point are captured at cast time, but each lock point is taken
            // later, when that blaster spawns.
            DelayedTaskScheduler.schedule(() -> spawnBlaster(level, caster, v, target, aim), i * stagger);
        }
    }

    private void spawnBlaster(ServerLevel level, LivingEntity caster, ParamValues v,
                              LivingEntity target, Vec3 fallbackAim) {
        if (!caster.m_6084_()) return;
        // The lock point is the target's position raised by half of m_20206_. If the target is
        // null or fails m_6084_, it is the aim point raised by 1 instead.
        Vec3 lockPoint = target != null && target.m_6084_()
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : fallbackAim.m_82520_(0, 1.0, 0);
        // m_188500_ gives a value in [0, 1), so the angle covers a full turn. Each blaster picks
        // its angle on its own, so blasters can land close together.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        float ringR = v.getFloat("ringRadius", 6.0F);
        // For example, ringRadius 6 at angle 0 places the blaster 6 blocks along +x from the lock
        // point and blasterHeight above it.
        Vec3 blasterPos = lockPoint.m_82520_(Math.cos(angle) * ringR, v.getFloat("blasterHeight", 2.0F),
                Math.sin(angle) * ringR);
        SpellMakerUtil.playSoundId(level, blasterPos, "minecraft:entity.warden.sonic_charge", 0.8F, 1.3F);
        // chargeTicks is floored at 1, so every blaster draws at least one charge step before it
        // can fire.
        chargeTick(level, caster, v, blasterPos, lockPoint, 0, Math.max(1, v.getInt("chargeTicks", 20)));
    }

    /** Charges for the given ticks, then fires a single beam from the blaster toward the lock point. */
    private void chargeTick(ServerLevel level, LivingEntity caster, ParamValues v,
                            Vec3 blasterPos, Vec3 lockPoint, int age, int chargeTicks) {
        if (!caster.m_6084_()) return;
        // The direction is normalized from the blaster toward a lock point fixed at spawn time, so
        // a target that moves during the charge can step out of the beam's path.
        Vec3 aim = lockPoint.m_82546_(blasterPos).m_82541_();
        if (age >= chargeTicks) {
            fire(level, caster, v, blasterPos, aim);
            return;
        }
        ParticleOptions skullParticle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("skullParticle", "minecraft:soul_fire_flame"));
        // On even ages only, this draws a cloud of 6 particles at the blaster and a 10-point
        // preview line along the full beam length.
        if (skullParticle != null && age % 2 == 0) {
            level.m_8767_(skullParticle, blasterPos.f_82479_, blasterPos.f_82480_, blasterPos.f_82481_,
                    6, 0.35, 0.35, 0.35, 0.0);
            SpellMakerUtil.spawnParticleLine(level, skullParticle, blasterPos,
                    blasterPos.m_82549_(aim.m_82490_(v.getFloat("beamLength", 18.0F))), 10);
        }
        DelayedTaskScheduler.schedule(() ->
                chargeTick(level, caster, v, blasterPos, lockPoint, age + 1, chargeTicks), 1);
    }

    private void fire(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 blasterPos, Vec3 aim) {
        float length = v.getFloat("beamLength", 18.0F);
        // The beam runs the full beamLength along the aim regardless of how far away the lock
        // point is. With the defaults, the blaster is about 6.3 blocks from the lock point and the
        // beam is 18 long, so it continues well past the target.
        Vec3 end = blasterPos.m_82549_(aim.m_82490_(length));

        String school = v.getString("school", "irons_spellbooks:ender");
        float damage = v.getFloat("damage", 8.0F);
        for (LivingEntity t : SpellMakerUtil.gatherAlongLine(level, blasterPos, end, caster,
                v.getFloat("beamWidth", 1.0F))) {
            t.f_19802_ = 0; // reset i-frames so every blaster's beam lands
            SpellMakerUtil.applyDamage(level, caster, caster, t, damage, school, v);
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:end_rod"));
        // The particle count is four per block of beam, 72 for the default length of 18.
        SpellMakerUtil.spawnParticleLine(level, particle, blasterPos, end,
                (int) (blasterPos.m_82554_(end) * 4));
        // The burst at the blaster's muzzle is skipped when the beam particle does not resolve.
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, blasterPos.f_82479_, blasterPos.f_82480_, blasterPos.f_82481_, v, particle);
        SpellMakerUtil.playSoundId(level, blasterPos, "minecraft:entity.warden.sonic_boom", 1.0F, 1.2F);
    }
}
