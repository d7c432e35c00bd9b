/*
 * Spawns a timed wind wall ahead of the caster that removes projectiles crossing it. cast flattens
 * the caster's direction to the horizontal plane and fixes an origin spawnDistance ahead of it. It
 * then starts wallTick, which reschedules itself one tick later through DelayedTaskScheduler until
 * durationTicks have passed or the caster check fails. Each tick recomputes the wall's centre from
 * the origin and the drift progress, queries projectiles in a padded box around it, and removes
 * only those inside a thin slab across the facing line. Parameters are read again from the shared
 * ParamValues on every tick rather than captured at cast.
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Signature study: Wind Wall.
 *
 * A wall of wind that appears in front of the caster and drifts forward a short
 * distance over its lifetime. Projectiles that enter the wall's slab are
 * destroyed; the caster's own projectiles can optionally pass through.
 */
public class WindWallSpellTemplate implements SpellMakerTemplate
{
    @Override public String id() { return "wind_wall"; }
    @Override public TemplateCategory category() { return TemplateCategory.SIGNATURE; }
    @Override public String displayName() { return "Wind Wall"; }

    @Override
    public List<ParamDef> params()
    {
        // List.of is immutable, so it is copied into an ArrayList before the shared particle-slot
        // and spell-only params are appended after the template's own.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:cloud", "Wind Particle"),
                ParamDef.floatParam("spawnDistance", 2.5F, "Distance in Front of the Caster"),
                ParamDef.floatParam("wallWidth", 7.0F, "Wall Width"),
                ParamDef.floatParam("wallHeight", 4.0F, "Wall Height"),
                ParamDef.floatParam("driftDistance", 2.0F, "How Far the Wall Drifts Forward"),
                ParamDef.intParam("durationTicks", 80, "Wall Duration (ticks)"),
                ParamDef.boolParam("allowOwnProjectiles", true, "Let the Caster's Own Projectiles Through")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v)
    {
        // When tryBoundSpellOverride returns true the cast ends here and no wall is made.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 facing = new Vec3(caster.m_20154_().f_82479_, 0.0D, caster.m_20154_().f_82481_);
        // The 1.0E-4 test catches a flattened vector whose x and z are both near zero, and falls
        // back to +Z instead of normalising it.
        facing = facing.m_82556_() < 1.0E-4 ? new Vec3(0.0D, 0.0D, 1.0D) : facing.m_82541_();
        Vec3 origin = caster.m_20182_().m_82549_(facing.m_82490_(v.getFloat("spawnDistance", 2.5F)));
        SpellMakerUtil.playSoundId(level, origin, "minecraft:item.elytra.flying", 0.5F, 1.6F);
        // Duration is clamped to at least 1, so a zero or negative durationTicks still runs
        // exactly one tick, tick 0.
        wallTick(level, caster, v, origin, facing, 0, Math.max(1, v.getInt("durationTicks", 80)));
    }

    /**
     * One tick of the wall: it stops on the caster check or once tick reaches total, otherwise
     * removes projectiles, draws particles and schedules tick + 1.
     */
    private void wallTick(ServerLevel level, LivingEntity caster, ParamValues v,
                          Vec3 origin, Vec3 facing, int tick, int total)
    {
        if (!caster.m_6084_() || tick >= total) return;

        float driftDistance = v.getFloat("driftDistance", 2.0F);
        // Drift completes in the first quarter of the lifetime. With total 80, progress is tick /
        // 20, so at tick 10 the wall sits 1.0 of a 2.0 drift ahead, and from tick 20 on it stays
        // at the full 2.0.
        double progress = Math.min(1.0D, tick / (total * 0.25D));
        Vec3 center = origin.m_82549_(facing.m_82490_(driftDistance * progress));

        // right is facing turned a quarter turn in the horizontal plane, (-z, 0, x), and gives the
        // direction the wall spans.
        Vec3 right = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);
        float halfWidth = v.getFloat("wallWidth", 7.0F) / 2.0F;
        float height = v.getFloat("wallHeight", 4.0F);

        Vec3 side = center.m_82549_(right.m_82490_(halfWidth));
        Vec3 other = center.m_82546_(right.m_82490_(halfWidth));
        // The query box covers both wall ends with 1 block of padding on x and z, from half a
        // block below the centre to height above it. Facing +Z with width 7 and centre x 0, this
        // gives x from -4.5 to 4.5 and z from centre - 1 to centre + 1.
        AABB bounds = new AABB(Math.min(side.f_82479_, other.f_82479_) - 1.0D, center.f_82480_ - 0.5D,
                Math.min(side.f_82481_, other.f_82481_) - 1.0D, Math.max(side.f_82479_, other.f_82479_) + 1.0D,
                center.f_82480_ + height, Math.max(side.f_82481_, other.f_82481_) + 1.0D);

        boolean allowOwn = v.getBoolean("allowOwnProjectiles", true);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:cloud"));

        for (Projectile proj : level.m_45976_(Projectile.class, bounds))
        {
            // With allowOwnProjectiles on, projectiles whose m_19749_ is the caster are left
            // alone.
            if (allowOwn && proj.m_19749_() == caster) continue;
            // Only projectiles inside the wall's thin slab (and within its width) are removed.
            Vec3 rel = proj.m_20182_().m_82546_(center);
            double alongFacing = Math.abs(rel.m_82526_(facing));
            double alongRight = Math.abs(rel.m_82526_(right));
            // The removal zone is 0.9 deep on either side of the centre and halfWidth across,
            // which is tighter than the 1-block padding of the box, so some queried projectiles
            // are skipped here.
            if (alongFacing > 0.9D || alongRight > halfWidth) continue;

            if (particle != null)
                level.m_8767_(particle, proj.m_20185_(), proj.m_20186_(), proj.m_20189_(), 6, 0.1D, 0.1D, 0.1D, 0.05D);
            proj.m_146870_();
        }

        // Every even tick scatters 10 single particles over the wall face, each offset along right
        // by along and raised by up, both scaled from the level's random source.
        if (tick % 2 == 0 && particle != null)
            for (int i = 0; i < 10; i++)
            {
                double along = (level.f_46441_.m_188500_() * 2.0D - 1.0D) * halfWidth;
                double up = level.f_46441_.m_188500_() * height;
                level.m_8767_(particle,
                        center.f_82479_ + right.f_82479_ * along, center.f_82480_ + up, center.f_82481_ + right.f_82481_ * along,
                        1, 0.05D, 0.1D, 0.05D, 0.02D);
            }

        // The 1-tick reschedule drives the whole lifetime. origin and facing are captured once, so
        // only the drift progress moves the wall.
        DelayedTaskScheduler.schedule(
                () -> wallTick(level, caster, v, origin, facing, tick + 1, total), 1);
    }
}
