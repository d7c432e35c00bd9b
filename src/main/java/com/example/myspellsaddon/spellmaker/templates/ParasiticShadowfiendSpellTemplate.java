/*
 * Casts a boss spell that picks the living entity nearest an aimed point as its host, then runs a
 * loop that reschedules itself one tick at a time. Each tick the loop draws particles on the host
 * and damages it every 20 ticks. When the host check fails or the duration is reached, the loop
 * stops and summons allied fiends around the host's position, with a particle burst and a sound.
 * Every scheduled lambda captures the same caster, host and ParamValues, so each tick reads its
 * parameters from that one object.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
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

public class ParasiticShadowfiendSpellTemplate implements SpellMakerTemplate {
    @Override public String id() { return "parasitic_shadowfiend"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Parasitic Shadowfiend"; }
    @Override public List<ParamDef> params() {
        // List.of is immutable, so the base parameters are copied into an ArrayList before the
        // shared DoT, particle-slot and spell-only groups are appended.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:squid_ink", "Parasite Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("range", 18f, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 6f, "Radius Around the Aimed Point to Find the Host"),
                ParamDef.intParam("durationTicks", 160, "Parasite Duration (ticks)"),
                ParamDef.floatParam("damagePerSecond", 2f, "Parasite Damage Per Second"),
                new ParamDef("fiendEntity", ParamType.ENTITY, "minecraft:vex", "Fiend Entity"),
                ParamDef.intParam("fiendCount", 2, "Fiends That Burst Out"),
                ParamDef.intParam("fiendDurationSeconds", 15, "Fiend Lifetime (seconds)"),
                ParamDef.floatParam("fiendMeleeDamage", 4f, "Fiend Melee Damage")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:squid_ink"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When the bound-spell override reports that it handled the cast, none of this template's
        // effect runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 18f));
        LivingEntity host = SpellMakerUtil.findNearestLiving(level, aim, v.getFloat("searchRadius", 6f), caster);
        // With no host within searchRadius of the aimed point, the cast ends here with no sound,
        // particles or fiends.
        if (host == null) return;
        SpellMakerUtil.playSoundId(level, host.m_20182_(), "minecraft:entity.silverfish.ambient", 1.2f, 0.6f);

        // Duration is clamped to at least 1, so a zero or negative durationTicks still runs one
        // tick before the burst. The host's current position seeds lastPos.
        infectTick(level, caster, v, host, host.m_20182_(), 0, Math.max(1, v.getInt("durationTicks", 160)));
    }

    /**
     * Each call handles one tick. It checks the end conditions, draws and damages, then schedules
     * itself with age + 1 and the position captured this tick, so lastPos is always the host's
     * position from the previous tick.
     */
    private void infectTick(ServerLevel level, LivingEntity caster, ParamValues v, LivingEntity host,
                            Vec3 lastPos, int age, int duration) {
        // If the caster check fails, the chain ends without a burst, so no fiends appear.
        if (!caster.m_6084_()) return;

        // Once the host dies or the infection runs out, the fiends burst out where the host last was
        if (!host.m_6084_() || age >= duration) {
            // lastPos is used only when the host check fails, giving the position recorded one
            // tick earlier.
            burst(level, caster, v, host.m_6084_() ? host.m_20182_() : lastPos);
            return;
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:squid_ink"));
        // Particles appear on every 4th tick, offset upward by 0.6 times the host's m_20206_
        // value. A null particle from resolveParticle skips the drawing but not the damage.
        if (particle != null && age % 4 == 0) {
            level.m_8767_(particle, host.m_20185_(), host.m_20186_() + host.m_20206_() * 0.6, host.m_20189_(),
                    2, 0.2, 0.3, 0.2, 0);
        }
        // Age 0 is excluded, so the cast tick deals no damage. With the default 160 ticks, hits
        // land at ages 20 through 140, because age 160 triggers the burst instead: seven hits of
        // 2, for 14 damage in total.
        if (age > 0 && age % 20 == 0) {
            SpellMakerUtil.applyDamage(level, caster, caster, host, v.getFloat("damagePerSecond", 2f),
                    v.getString("school", "irons_spellbooks:eldritch"), v);
        }

        Vec3 pos = host.m_20182_();
        DelayedTaskScheduler.schedule(() -> infectTick(level, caster, v, host, pos, age + 1, duration), 1);
    }

    private void burst(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 pos) {
        // A negative fiendCount becomes 0; the particle burst and the sound still play, but no
        // allies spawn.
        int count = Math.max(0, v.getInt("fiendCount", 2));
        for (int i = 0; i < count; i++) {
            // Each fiend gets its own random x and z offsets, centred by subtracting 0.5 and
            // scaled by 1.5, and sits 0.5 above the burst point.
            Vec3 spawn = pos.m_82520_((level.f_46441_.m_188500_() - 0.5) * 1.5,
                    0.5,
                    (level.f_46441_.m_188500_() - 0.5) * 1.5);
            SummonSpellTemplate.spawnAlly(level, caster, v.getResourceLocation("fiendEntity", "minecraft:vex"),
                    spawn, v.getInt("fiendDurationSeconds", 15), v.getFloat("fiendMeleeDamage", 4f),
                    v.getString("school", "irons_spellbooks:eldritch"));
        }
        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:squid_ink"));
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, v, particle);
        SpellMakerUtil.playSoundId(level, pos, "minecraft:entity.vex.charge", 1.2f, 0.8f);
    }
}
