/*
 * Throws a fan of simulated kunai, then moves the caster through the points where they stopped,
 * damaging entities along each move. cast spreads up to 9 directions evenly across fanAngleDegrees
 * around the caster's heading and starts one flyKunai chain per direction, all writing into one
 * shared landingPoints list. Each flyKunai call advances a kunai one step and either tags the
 * first living entity it passes, stops at a block or at range, or schedules itself for the next
 * tick. cast schedules flashChain after an estimated flight time plus flashDelayTicks. flashChain
 * walks landingPoints in the order they were added, which follows when each kunai stopped rather
 * than its place in the fan.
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Signature study: Zero's Kunai Flash.
 *
 * Throws a fan of kunai along the caster's look direction. Each kunai travels
 * tick by tick until it hits an entity, a block, or its range, and records a
 * landing point. After the flight time plus a delay, the caster flash-steps to
 * each landing point in turn, damaging everything along each leg.
 */
public class ZeroKunaiSpellTemplate implements SpellMakerTemplate
{
    /** Upper bound on kunai per fan, regardless of the param value. */
    private static final int MAX_KUNAI = 9;

    @Override public String id() { return "zero_kunai"; }
    @Override public TemplateCategory category() { return TemplateCategory.SIGNATURE; }
    @Override public String displayName() { return "Zero's Kunai Flash"; }

    @Override
    public List<ParamDef> params()
    {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:crit", "Kunai Trail Particle"),
                ParamDef.particleParam("flashParticle", "minecraft:sweep_attack", "Flash-Step Slash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.intParam("kunaiCount", 3, "Kunai (capped at 9)"),
                ParamDef.floatParam("fanAngleDegrees", 40.0F, "Fan Width (degrees)"),
                ParamDef.floatParam("kunaiRange", 14.0F, "Kunai Range"),
                ParamDef.floatParam("kunaiSpeed", 1.4F, "Kunai Speed (blocks/tick)"),
                ParamDef.floatParam("kunaiDamage", 4.0F, "Kunai Hit Damage"),
                ParamDef.intParam("flashDelayTicks", 20, "Delay Before the Flash-Steps (ticks)"),
                ParamDef.intParam("flashStepTicks", 3, "Ticks Between Flash-Steps"),
                ParamDef.floatParam("flashDamage", 7.0F, "Damage Along Each Flash-Step"),
                ParamDef.floatParam("flashWidth", 1.2F, "Flash-Step Cut Width")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v)
    {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        int count = Math.min(MAX_KUNAI, Math.max(1, v.getInt("kunaiCount", 3)));
        double fanRad = Math.toRadians(v.getFloat("fanAngleDegrees", 40.0F));

        Vec3 look = caster.m_20154_().m_82541_();
        // baseAngle is the heading in the x-z plane. The vertical component and horizontal length
        // are kept, so every rotated fan direction has the same pitch as the original.
        double baseAngle = Math.atan2(look.f_82481_, look.f_82479_);
        double upComponent = look.f_82480_;
        double horizontalLen = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);

        List<Vec3> landingPoints = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            // Offsets are spread evenly from -fan/2 to +fan/2. With 3 kunai and 40 degrees they
            // are -20, 0 and +20 degrees, and a single kunai flies straight ahead.
            double t = count == 1 ? 0.0D : (-fanRad / 2.0D + fanRad * i / (count - 1));
            double angle = baseAngle + t;
            Vec3 dir = new Vec3(Math.cos(angle) * horizontalLen, upComponent,
                    Math.sin(angle) * horizontalLen).m_82541_();

            // The first step of every kunai runs right away inside cast, starting from
            // caster.m_146892_() with traveled 0.
            flyKunai(level, caster, v, caster.m_146892_(), dir, 0.0D, landingPoints);
        }

        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.arrow.shoot", 1.0F, 1.6F);

        // Once every kunai has (roughly) landed, begin the flash-step chain.
        int flightTicks = (int) Math.ceil(v.getFloat("kunaiRange", 14.0F) / Math.max(0.2F, v.getFloat("kunaiSpeed", 1.4F))) + 1;
        int flashDelay = flightTicks + Math.max(0, v.getInt("flashDelayTicks", 20));

        DelayedTaskScheduler.schedule(
                () -> flashChain(level, caster, v, landingPoints, 0), flashDelay);
    }

    /**
     * Advances one kunai by speed along vel from pos. It checks blocks first, then living entities
     * along the possibly shortened segment.
     */
    private void flyKunai(ServerLevel level, LivingEntity caster, ParamValues v,
                          Vec3 pos, Vec3 vel, double traveled, List<Vec3> landingPoints)
    {
        if (!caster.m_6084_()) return;

        float range = v.getFloat("kunaiRange", 14.0F);
        float speed = Math.max(0.2F, v.getFloat("kunaiSpeed", 1.4F));
        Vec3 nextPos = pos.m_82549_(vel.m_82490_(speed));

        HitResult blockHit = level.m_45547_(new ClipContext(pos, nextPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // Since vel is a unit vector, a block hit pulls the end point 0.4 blocks back from the hit
        // location toward the kunai's start.
        Vec3 endPos = blockHit.m_6662_() != HitResult.Type.MISS
                ? blockHit.m_82450_().m_82546_(vel.m_82490_(0.4D)) : nextPos;

        // Tag the first entity this flight segment runs into.
        List<LivingEntity> swept = SpellMakerUtil.gatherAlongLine(level, pos, endPos, caster, 0.3D);
        if (!swept.isEmpty())
        {
            // Which entity counts as first follows the order gatherAlongLine returns. The hit ends
            // this kunai, and its landing point is the target's position raised by half its
            // m_20206_.
            LivingEntity tag = swept.get(0);
            SpellMakerUtil.applyDamage(level, caster, caster, tag,
                    v.getFloat("kunaiDamage", 4.0F), v.getString("school", "irons_spellbooks:evocation"), v);
            landingPoints.add(tag.m_20182_().m_82520_(0.0D, tag.m_20206_() * 0.5D, 0.0D));
            return;
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:crit"));
        if (particle != null) level.m_8767_(particle, endPos.f_82479_, endPos.f_82480_, endPos.f_82481_, 2, 0.02D, 0.02D, 0.02D, 0.0D);

        // A kunai stops on a block hit or once traveled + speed reaches range. With speed 2 and
        // range 14, the seventh step, at traveled 12, stops it.
        boolean stopped = blockHit.m_6662_() != HitResult.Type.MISS || (traveled + speed) >= range;
        if (!stopped)
        {
            // The next step starts at nextPos, not endPos. The two differ only after a block hit,
            // and a block hit never reaches this branch.
            DelayedTaskScheduler.schedule(
                    () -> flyKunai(level, caster, v, nextPos, vel, traveled + speed, landingPoints), 1);
            return;
        }

        // Only stopped kunai that tagged no entity land here. A kunai whose caster check fails
        // mid-flight adds no point at all, so landingPoints can hold fewer entries than count.
        landingPoints.add(endPos);
        SpellMakerUtil.playSoundId(level, endPos, "minecraft:entity.arrow.hit", 0.6F, 1.4F);
    }

    /**
     * Moves the caster along one leg per call, from its current body centre to
     * landingPoints[index], then schedules the next index after flashStepTicks.
     */
    private void flashChain(ServerLevel level, LivingEntity caster, ParamValues v,
                            List<Vec3> landingPoints, int index)
    {
        if (!caster.m_6084_() || index >= landingPoints.size() || caster.m_9236_() != level) return;

        // from is raised by half m_20206_, and the teleport below subtracts the same half, so each
        // landing point is treated as a body-centre position. Each leg starts where the previous
        // one left the caster.
        Vec3 from = caster.m_20182_().m_82520_(0.0D, caster.m_20206_() * 0.5D, 0.0D);
        Vec3 to = landingPoints.get(index);

        List<LivingEntity> cut = SpellMakerUtil.gatherAlongLine(level, from, to, caster,
                v.getFloat("flashWidth", 1.2F));
        String school = v.getString("school", "irons_spellbooks:evocation");
        float damage = v.getFloat("flashDamage", 7.0F);
        // Every entity in the cut is damaged once per leg after its f_19802_ is set to 0. An
        // entity lying on several legs is damaged on each of them.
        for (LivingEntity target : cut)
        {
            target.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, v);
        }

        ParticleOptions flash = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("flashParticle", "minecraft:sweep_attack"));
        // Particle count is the leg length truncated to whole blocks, with a minimum of 4, so a
        // 9.7-block leg gets 9.
        SpellMakerUtil.spawnParticleLine(level, flash, from, to, Math.max(4, (int) from.m_82554_(to)));

        // Move the caster to the landing point and clear fall distance and motion
        // so they stop there instead of coasting on.
        caster.m_6021_(to.f_82479_, to.f_82480_ - caster.m_20206_() * 0.5D, to.f_82481_);
        caster.f_19789_ = 0.0F;
        caster.m_20256_(Vec3.f_82478_);
        caster.f_19864_ = true;

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:crit"));
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, to.f_82479_, to.f_82480_, to.f_82481_, v, particle);

        // Pitch rises by 0.1 per leg, so the third leg, index 2, plays at 1.4.
        SpellMakerUtil.playSoundId(level, to, "minecraft:entity.player.attack.sweep", 1.0F, 1.2F + index * 0.1F);

        // The step delay is at least 1 tick, so a zero or negative flashStepTicks still spaces the
        // legs apart.
        int stepTicks = Math.max(1, v.getInt("flashStepTicks", 3));
        DelayedTaskScheduler.schedule(
                () -> flashChain(level, caster, v, landingPoints, index + 1), stepTicks);
    }
}
