/*
 * Runs a stationary domain centred where the caster stood when casting. domainTick reschedules
 * itself once per tick until durationTicks is reached or the caster's m_6084_() returns false. On
 * each tick it may draw a random shell of dome particles, gathers enemies within radius + 1.5, and
 * pushes those near the horizontal edge back inward when trapInside is set; every
 * slashIntervalTicks-th tick it also damages each gathered enemy within radius. The centre,
 * duration and tick count are carried in the scheduled lambda, and no other state is kept between
 * ticks.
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

/** Malevolent Shrine (SIGNATURE): a wide domain of slash attacks that can trap enemies inside its boundary for the duration. */
public class MalevolentShrineSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "malevolent_shrine"; }
    @Override public TemplateCategory category() { return TemplateCategory.SIGNATURE; }
    @Override public String displayName() { return "Domain Expansion: Malevolent Shrine"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sweep_attack", "Cleave Particle"),
                ParamDef.particleParam("domeParticle", "minecraft:crimson_spore", "Dome Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("radius", 10f, "Domain Radius"),
                ParamDef.intParam("durationTicks", 120, "Domain Duration (ticks)"),
                ParamDef.intParam("slashIntervalTicks", 5, "Ticks Between Cleaves"),
                ParamDef.floatParam("slashDamage", 3f, "Cleave Damage"),
                ParamDef.boolParam("trapInside", true, "Enemies Can't Leave the Domain"),
                ParamDef.floatParam("pushBackStrength", 0.6f, "Boundary Push-Back Strength")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sweep_attack"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        Vec3 center = caster.m_20182_();
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.warden.emerge", 1.0f, 0.8f);
        // Duration is clamped to at least 1, so the first tick always runs as long as the caster
        // is alive.
        domainTick(level, caster, p, center, 0, Math.max(1, p.getInt("durationTicks", 120)));
    }

    private void domainTick(ServerLevel level, LivingEntity caster, ParamValues p,
                            Vec3 center, int tick, int duration) {
        if (!caster.m_6084_() || tick >= duration) return;
        // Radius is reread every tick and floored at 2, so the push-back band edge at radius - 0.7
        // stays positive.
        float radius = Math.max(2f, p.getFloat("radius", 10f));

        // Render a sparse sphere shell of particles around the domain every couple of ticks.
        if (tick % 2 == 0) {
            ParticleOptions dome = SpellMakerUtil.resolveParticle(p.getResourceLocation("domeParticle", "minecraft:crimson_spore"));
            if (dome != null) {
                // The shell is drawn as 40 random points every other tick.
                for (int i = 0; i < 40; i++) {
                    double theta = level.f_46441_.m_188500_() * Math.PI * 2;
                    // acos of a value in [0, 1) gives phi in (0, π/2], so cos(phi) is never
                    // negative and every point lands at or above center.y, spread evenly over the
                    // upper half of the sphere.
                    double phi = Math.acos(level.f_46441_.m_188500_());
                    double x = center.f_82479_ + radius * Math.sin(phi) * Math.cos(theta);
                    double y = center.f_82480_ + radius * Math.cos(phi);
                    double z = center.f_82481_ + radius * Math.sin(phi) * Math.sin(theta);
                    level.m_8767_(dome, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }

        // The search radius adds 1.5 so the push-back still reaches enemies just past the edge;
        // the cleave below checks the true radius again.
        List<LivingEntity> inside = SpellMakerUtil.gatherInRadius(level, center, radius + 1.5, caster);

        // Boundary trap: push any enemy near the edge back toward the center each tick.
        if (p.getBoolean("trapInside", true)) {
            float push = p.getFloat("pushBackStrength", 0.6f);
            for (LivingEntity e : inside) {
                Vec3 rel = e.m_20182_().m_82546_(center);
                Vec3 horiz = new Vec3(rel.f_82479_, 0, rel.f_82481_);
                // Only horizontal distance counts here: with radius 10, an enemy more than 9.3 out
                // is pushed, and the squared-length check keeps a zero vector from being
                // normalized.
                if (horiz.m_82553_() > radius - 0.7 && horiz.m_82556_() > 0.0001) {
                    Vec3 in = horiz.m_82541_().m_82490_(-push);
                    // Horizontal velocity is replaced by push toward the centre, and vertical
                    // velocity is clamped at zero, so upward motion is kept and downward motion is
                    // stopped.
                    e.m_20334_(in.f_82479_, Math.max(0.0, e.m_20184_().f_82480_), in.f_82481_);
                    e.f_19864_ = true;
                }
            }
        }

        int slashInterval = Math.max(1, p.getInt("slashIntervalTicks", 5));
        if (tick % slashInterval == 0) {
            float damage = p.getFloat("slashDamage", 3f);
            String school = p.getString("school", "irons_spellbooks:blood");
            ParticleOptions cleave = SpellMakerUtil.resolveParticle(p.getResourceLocation("particle", "minecraft:sweep_attack"));
            for (LivingEntity e : inside) {
                // This check uses full 3D distance from center, so enemies in the 1.5 margin, or
                // far above or below, are gathered but not cut.
                if (e.m_20182_().m_82554_(center) > radius) continue;
                e.f_19802_ = 0;
                SpellMakerUtil.applyDamage(level, caster, caster, e, damage, school, p);
                if (cleave != null) {
                    double a = level.f_46441_.m_188500_() * Math.PI * 2;
                    Vec3 mid = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                    // The offset uses a random horizontal direction with a vertical part in [-0.6,
                    // 0.6) after scaling by 1.2, so each streak through the target's middle is at
                    // least 2.4 blocks long.
                    Vec3 off = new Vec3(Math.cos(a), level.f_46441_.m_188500_() - 0.5, Math.sin(a)).m_82490_(1.2);
                    SpellMakerUtil.spawnParticleLine(level, cleave, mid.m_82546_(off), mid.m_82549_(off), 3);
                }
            }
            // Sound plays on every fourth cleave tick, such as ticks 0, 20 and 40 with interval 5,
            // at a pitch between 0.7 and 1.3.
            if (tick % (slashInterval * 4) == 0) {
                SpellMakerUtil.playSoundId(level, center, "minecraft:entity.player.attack.sweep", 1.2f, 0.7f + level.f_46441_.m_188501_() * 0.6f);
            }
        }
        // The domain is reevaluated every tick, so the push-back runs each tick while the cleaves
        // follow their own interval.
        DelayedTaskScheduler.schedule(() -> domainTick(level, caster, p, center, tick + 1, duration), 1);
    }
}
