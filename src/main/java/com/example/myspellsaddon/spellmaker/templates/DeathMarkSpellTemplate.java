/*
 * Marks one enemy near the aimed point, optionally moves the caster to a spot behind it, then pops
 * the mark after a set number of ticks. cast records the target's m_21223_ value as the starting
 * health and hands it to markTick. markTick reschedules itself each tick with the age as an
 * argument and draws a shrinking ring every third tick. On the final tick it deals base damage
 * plus a percentage of the drop from that start value. If either entity fails the m_6084_ check
 * first, the mark ends with no damage.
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
 * Death Mark: a signature spell that brands a targeted enemy for a few seconds,
 * optionally blinking the caster behind it. When the mark pops, the target takes the
 * base damage plus an echo of the health it lost while marked.
 */
public class DeathMarkSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "death_mark";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SIGNATURE;
    }

    @Override
    public String displayName() {
        return "Death Mark";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:squid_ink", "Mark Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("range", 20f, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 5.0f, "Radius Around the Aimed Point to Find the Target"),
                ParamDef.boolParam("blinkBehind", true, "Blink Behind the Target"),
                ParamDef.intParam("markTicks", 60, "Mark Duration (ticks)"),
                ParamDef.floatParam("baseDamage", 6.0f, "Base Damage When the Mark Pops"),
                ParamDef.floatParam("echoPercent", 50.0f, "% of Health Lost While Marked Dealt Again")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:squid_ink"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 20f));
        LivingEntity target = SpellMakerUtil.findNearestLiving(
                level, aim, values.getFloat("searchRadius", 5.0f), caster);
        if (target == null) return;

        if (values.getBoolean("blinkBehind", true)) {
            // Only the horizontal part of the target's m_20154_ vector is kept, so the blink spot
            // stays level with the target whatever its pitch.
            Vec3 facing = new Vec3(target.m_20154_().f_82479_, 0, target.m_20154_().f_82481_);
            // A near-zero horizontal vector cannot be normalised, so it falls back to +Z.
            facing = facing.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : facing.m_82541_();
            // The spot lies 1.5 blocks opposite the facing direction and is then passed through
            // groundSnap.
            Vec3 behind = SpellMakerUtil.groundSnap(level, caster,
                    target.m_20182_().m_82546_(facing.m_82490_(1.5)));
            // These particles mark the caster's old position, since they are emitted before the
            // move on the following line.
            level.m_8767_(ParticleTypes.f_123755_, caster.m_20185_(), caster.m_20186_() + 1, caster.m_20189_(),
                    12, 0.3, 0.5, 0.3, 0.01);
            caster.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
            caster.f_19789_ = 0f;
        }
        SpellMakerUtil.playSoundId(level, target.m_20182_(),
                "minecraft:entity.wither.ambient", 0.8f, 1.6f);
        // duration is clamped to at least 1, so the pop always comes in a later scheduled step,
        // never inside cast.
        markTick(level, caster, values, target, target.m_21223_(), 0,
                Math.max(1, values.getInt("markTicks", 60)));
    }

    private void markTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          LivingEntity target, float startHealth, int age, int duration) {
        if (!caster.m_6084_() || !target.m_6084_()) return;
        if (age >= duration) {
            // Clamped at zero so healing while marked never lowers the pop below base damage. For
            // example, start 40, now 25 and echo 50 gives 6 + 15 × 0.5 = 13.5.
            float lost = Math.max(0f, startHealth - target.m_21223_());
            float damage = values.getFloat("baseDamage", 6.0f)
                    + lost * values.getFloat("echoPercent", 50.0f) / 100f;
            target.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage,
                    values.getString("school", "irons_spellbooks:eldritch"), values);
            ParticleOptions particle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:squid_ink"));
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, target.m_20185_(), target.m_20186_() + 1,
                        target.m_20189_(), values, particle);
            }
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
                    3, 0.4, 0.4, 0.4, 0.0);
            SpellMakerUtil.playSoundId(level, target.m_20182_(),
                    "minecraft:entity.player.attack.crit", 1.5f, 0.5f);
            return;
        }
        // Ring particles appear at ages 0, 3, 6 and so on, not every tick.
        if (age % 3 == 0) {
            ParticleOptions particle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:squid_ink"));
            // The radius shrinks linearly from 1.5 at age 0 toward 0.3 at the end. With duration
            // 60, age 30 gives 1.2 × 0.5 + 0.3 = 0.9.
            double r = 1.2 * (1.0 - (double) age / duration) + 0.3;
            SpellMakerUtil.spawnParticleRing(level, particle,
                    target.m_20182_().m_82520_(0, target.m_20206_() + 0.3, 0), r, 8);
        }
        // startHealth and duration stay fixed across reschedules; only age advances.
        DelayedTaskScheduler.schedule(
                () -> markTick(level, caster, values, target, startHealth, age + 1, duration), 1);
    }
}
