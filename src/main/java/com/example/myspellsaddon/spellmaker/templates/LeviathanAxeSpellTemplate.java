/*
 * Runs a thrown-axe spell in three phases, each driven by one-tick callbacks on
 * DelayedTaskScheduler. cast starts throwTick, which moves the axe one speed-length step per tick
 * until it meets an enemy, a block or the range limit, then passes the stopping point to embed.
 * embed reschedules itself every tick, freezing enemies in the aura radius every fourth tick, and
 * after stuckTicks hands off to returnTick, which steers toward a point above the caster each
 * tick. All state travels in the lambda arguments: position, direction, distance travelled, tick
 * counters and the set of entities already hit on the way back. Each phase stops quietly once
 * m_6084_() on the caster returns false.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Leviathan Axe (SIGNATURE): throws a frost axe that freezes its target, embeds with a freezing aura, and recalls through every enemy on its path. */
public class LeviathanAxeSpellTemplate implements SpellMakerTemplate {

    // Safety cap on the recall flight (~10s at 20 tps).
    private static final int MAX_RETURN_TICKS = 200;

    @Override public String id() { return "leviathan_axe"; }
    @Override public TemplateCategory category() { return TemplateCategory.SIGNATURE; }
    @Override public String displayName() { return "Leviathan Axe"; }

    /**
     * Template-specific parameters come first, then the shared damage-over-time, one extra
     * particle slot and spell-only parameters from SpellMakerUtil; the list is a mutable ArrayList
     * so those can be appended.
     */
    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:snowflake", "Axe Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("throwRange", 20f, "Throw Range"),
                ParamDef.floatParam("throwSpeed", 1.3f, "Throw Speed (blocks/tick)"),
                ParamDef.floatParam("throwDamage", 8f, "Throw Hit Damage"),
                ParamDef.intParam("stuckTicks", 40, "Ticks the Axe Stays Embedded"),
                ParamDef.floatParam("frostAuraRadius", 2f, "Frost Aura Radius While Embedded"),
                ParamDef.floatParam("returnSpeed", 1.6f, "Recall Speed (blocks/tick)"),
                ParamDef.floatParam("returnDamage", 6f, "Damage to Everything on the Return Path"),
                ParamDef.intParam("freezeTicks", 60, "Freeze Duration (ticks)")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:snowflake"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        // When SpellMakerUtil reports that a bound-spell override handled the cast, that replaces
        // this spell, so neither the throw sound nor the throw happens.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:item.trident.throw", 1.0f, 0.7f);
        // The throw starts at m_146892_() along the normalized m_20154_() with zero distance
        // travelled, and this direction stays fixed for the whole outbound flight.
        throwTick(level, caster, p, caster.m_146892_(), caster.m_20154_().m_82541_(), 0.0);
    }

    /** Applies the configured freeze duration to a target. */
    private void freeze(ParamValues p, LivingEntity target) {
        // Clamped to at least 1 so a zero or negative setting still gives a brief effect; the
        // default 60 applies the effect for 60 ticks at amplifier 3.
        int freezeTicks = Math.max(1, p.getInt("freezeTicks", 60));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, freezeTicks, 3, false, true));
        // Keeps the larger of the current value and freezeTicks + 140, so repeated freezes never
        // lower it; with the default 60 the floor is 200.
        target.m_146917_(Math.max(target.m_146888_(), freezeTicks + 140));
    }

    /** One flight step of the thrown axe: travels one interval, embedding in the first enemy it meets. */
    private void throwTick(ServerLevel level, LivingEntity caster, ParamValues p, Vec3 pos, Vec3 dir, double travelled) {
        if (!caster.m_6084_()) return;
        // Floored at 0.2 blocks per tick, because a speed of zero would never add to travelled and
        // the axe would never reach its range.
        float speed = Math.max(0.2f, p.getFloat("throwSpeed", 1.3f));
        Vec3 next = pos.m_82549_(dir.m_82490_(speed));

        // The ray-cast checks block colliders only and ignores fluids, so water does not stop the
        // axe.
        HitResult hit = level.m_45547_(new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // On a block hit the stop point is pulled back 0.3 blocks along the direction, which
        // leaves the axe just in front of the surface it hit.
        Vec3 end = hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_().m_82546_(dir.m_82490_(0.3)) : next;

        ParticleOptions particle = SpellMakerUtil.resolveParticle(p.getResourceLocation("particle", "minecraft:snowflake"));
        if (particle != null) level.m_8767_(particle, end.f_82479_, end.f_82480_, end.f_82481_, 4, 0.15, 0.15, 0.15, 0.01);

        // Embed in the first enemy along this interval, else embed where it stopped.
        List<LivingEntity> inLine = SpellMakerUtil.gatherAlongLine(level, pos, end, caster, 0.4);
        // Only the first gathered entity is struck, so the order returned by gatherAlongLine
        // decides which enemy takes the axe.
        if (!inLine.isEmpty()) {
            LivingEntity victim = inLine.get(0);
            SpellMakerUtil.applyDamage(level, caster, caster, victim, p.getFloat("throwDamage", 8f),
                    p.getString("school", "irons_spellbooks:ice"), p);
            freeze(p, victim);
            SpellMakerUtil.playSoundId(level, end, "minecraft:item.trident.hit", 1.0f, 0.8f);
            // The embed point is read from the victim once and then stays fixed, so the aura does
            // not follow the victim if it moves.
            embed(level, caster, p, victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0), 0);
            return;
        }
        // The range check includes the step just taken: with range 20 and speed 1.3, the sixteenth
        // step brings the total to 20.8, which is at least 20, so the axe embeds there.
        if (hit.m_6662_() != HitResult.Type.MISS || travelled + speed >= p.getFloat("throwRange", 20f)) {
            SpellMakerUtil.playSoundId(level, end, "minecraft:item.trident.hit_ground", 1.0f, 0.7f);
            embed(level, caster, p, end, 0);
            return;
        }
        // The next step starts from next and adds the full speed to travelled, one tick later.
        DelayedTaskScheduler.schedule(() -> throwTick(level, caster, p, next, dir, travelled + speed), 1);
    }

    /** Embedded axe: pulses a freezing aura until the stuck duration ends, then recalls. */
    private void embed(ServerLevel level, LivingEntity caster, ParamValues p, Vec3 pos, int tick) {
        if (!caster.m_6084_()) return;
        // stuckTicks is clamped at 0, so a negative value recalls the axe on the first embed call
        // with no aura pulse.
        if (tick >= Math.max(0, p.getInt("stuckTicks", 40))) {
            SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:item.trident.return", 1.2f, 0.8f);
            // The recall starts with an empty set, so each enemy takes return damage at most once
            // per recall, apart from any hit it took on the throw.
            returnTick(level, caster, p, pos, new HashSet<>(), 0);
            return;
        }
        ParticleOptions particle = SpellMakerUtil.resolveParticle(p.getResourceLocation("particle", "minecraft:snowflake"));
        // Pulses land on ticks 0, 4, 8 and so on; with stuckTicks 40 that is ten pulses, on ticks
        // 0 to 36, before the recall at tick 40.
        if (tick % 4 == 0) {
            float auraRadius = p.getFloat("frostAuraRadius", 2f);
            // The ring is drawn 0.4 below the embed point and uses the same radius as the freeze
            // search.
            SpellMakerUtil.spawnParticleRing(level, particle, pos.m_82520_(0, -0.4, 0), auraRadius, 10);
            for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, pos, auraRadius, caster)) {
                freeze(p, target);
            }
        }
        DelayedTaskScheduler.schedule(() -> embed(level, caster, p, pos, tick + 1), 1);
    }

    /** Recall flight back to the caster's hand, damaging and freezing every enemy along the line. */
    private void returnTick(ServerLevel level, LivingEntity caster, ParamValues p, Vec3 pos, Set<LivingEntity> damaged, int tick) {
        // The recall also ends if the caster's m_9236_() is no longer this level or once tick
        // passes MAX_RETURN_TICKS, so a caster who stays ahead of the axe cannot keep the chain
        // running forever.
        if (!caster.m_6084_() || tick > MAX_RETURN_TICKS || caster.m_9236_() != level) return;
        // The target is recomputed every tick from the caster's current values, so the axe homes
        // in on a moving caster.
        Vec3 hand = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.6, 0);
        Vec3 toHand = hand.m_82546_(pos);
        float speed = Math.max(0.2f, p.getFloat("returnSpeed", 1.6f));
        // The axe snaps to the target point when it is within one step, so it cannot overshoot; at
        // 1.2 blocks away and speed 1.6 it lands exactly on hand this tick.
        boolean arrived = toHand.m_82553_() <= speed;
        Vec3 next = arrived ? hand : pos.m_82549_(toHand.m_82541_().m_82490_(speed));

        String school = p.getString("school", "irons_spellbooks:ice");
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, pos, next, caster, 0.6)) {
            // Set.add returns false for entities already hit earlier in this recall, so they are
            // skipped.
            if (damaged.add(target)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, p.getFloat("returnDamage", 6f), school, p);
                freeze(p, target);
            }
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(p.getResourceLocation("particle", "minecraft:snowflake"));
        if (particle != null) level.m_8767_(particle, next.f_82479_, next.f_82480_, next.f_82481_, 4, 0.15, 0.15, 0.15, 0.01);

        // Arrival ends the chain after the burst and the sound; otherwise one more step is
        // scheduled for the next tick.
        if (arrived) {
            if (particle != null) SpellMakerUtil.sendParticleBurst(level, hand.f_82479_, hand.f_82480_, hand.f_82481_, p, particle);
            SpellMakerUtil.playSoundId(level, hand, "minecraft:block.chain.place", 1.2f, 0.6f);
            return;
        }
        DelayedTaskScheduler.schedule(() -> returnTick(level, caster, p, next, damaged, tick + 1), 1);
    }
}
