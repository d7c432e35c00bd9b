/*
 * Pulls nearby entities toward a fixed point for a set number of ticks, then detonates there. cast
 * records the caster's position once and starts pullTick. pullTick reschedules itself through
 * DelayedTaskScheduler every tick. On each tick it re-gathers entities around that point, nudges
 * them inward and draws a shrinking ring. After pullTicks steps it calls blast, which gathers
 * afresh within blastRadius and scales damage by distance from the point.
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

/** Hand of Destruction: a sustained pull toward the point where it was cast, then a detonation that hurts close targets more than far ones. */
public class HandOfDestructionSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "hand_of_destruction"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Hand of Destruction"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:reverse_portal", "Pull Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("pullRadius", 16.0F, "Pull Radius"),
                ParamDef.intParam("pullTicks", 60, "Pull Duration Before the Blast (ticks)"),
                ParamDef.floatParam("pullStrength", 0.07F, "Pull Strength Per Tick"),
                ParamDef.floatParam("blastRadius", 18.0F, "Blast Radius"),
                ParamDef.floatParam("maxDamage", 40.0F, "Damage at the Centre"),
                ParamDef.floatParam("minDamage", 2.0F, "Damage at the Edge")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:reverse_portal"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // Captured once, so the caster moving during the pull does not move the blast point.
        Vec3 center = caster.m_20182_();
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.wither.spawn", 0.8F, 1.4F);
        pullTick(level, caster, v, center, 0, Math.max(1, v.getInt("pullTicks", 60)));
    }

    private void pullTick(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 hand, int age, int pullTicks) {
        // If m_6084_ fails for the caster mid-pull, the chain stops and the blast never happens.
        if (!caster.m_6084_()) return;
        if (age >= pullTicks) {
            blast(level, caster, v, hand);
            return;
        }
        // Radius and strength are re-read from v on every tick.
        float radius = v.getFloat("pullRadius", 16.0F);
        float strength = v.getFloat("pullStrength", 0.07F);
        for (LivingEntity e : SpellMakerUtil.gatherInRadius(level, hand, radius, caster)) {
            Vec3 toHand = hand.m_82546_(e.m_20182_());
            Vec3 horiz = new Vec3(toHand.f_82479_, 0, toHand.f_82481_);
            // Targets within the 0.25 threshold horizontally are left alone, which also avoids
            // taking a direction from a near-zero offset.
            if (horiz.m_82556_() <= 0.25) continue;
            Vec3 dir = horiz.m_82541_();
            // The pull is added to the current velocity rather than replacing it. It therefore
            // builds up across ticks while the target's vertical motion is untouched.
            e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * strength, 0.0, dir.f_82481_ * strength));
            e.f_19864_ = true;
        }
        // The hand's signature — a tightening ring of the pull particle.
        if (age % 2 == 0) {
            ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:reverse_portal"));
            // The ring contracts from the full pull radius toward zero over each 20-tick cycle,
            // then restarts. With radius 16, age 10 gives a ring of 8 with 32 points, and age 18
            // gives 1.6 with the 12-point minimum.
            double t = (age % 20) / 20.0;
            double ring = radius * (1.0 - t);
            SpellMakerUtil.spawnParticleRing(level, particle, hand, Math.max(0.5, ring), Math.max(12, (int) (ring * 4)));
        }
        DelayedTaskScheduler.schedule(() -> pullTick(level, caster, v, hand, age + 1, pullTicks), 1);
    }

    private void blast(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 hand) {
        // Clamped to at least 1 so the distance ratio below never divides by zero.
        float radius = Math.max(1.0F, v.getFloat("blastRadius", 18.0F));
        float max = v.getFloat("maxDamage", 40.0F);
        float min = v.getFloat("minDamage", 2.0F);
        String school = v.getString("school", "irons_spellbooks:blood");
        for (LivingEntity e : SpellMakerUtil.gatherInRadius(level, hand, radius, caster)) {
            // Damage falls linearly from maxDamage at the point to minDamage at blastRadius. With
            // the defaults, a target 9 blocks out takes 40 − 38 × 0.5 = 21. The ratio is capped at
            // 1, so no target goes below minDamage.
            double t = Math.min(1.0, e.m_20182_().m_82554_(hand) / radius);
            float dmg = (float) (max + (min - max) * t);
            SpellMakerUtil.applyDamage(level, caster, caster, e, dmg, school, v);
        }
        level.m_8767_(ParticleTypes.f_123812_, hand.f_82479_, hand.f_82480_ + 0.5, hand.f_82481_, 2, 1.0, 0.2, 1.0, 0.0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:reverse_portal"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, hand.f_82479_, hand.f_82480_ + 1.0, hand.f_82481_, v, particle);
        }
        SpellMakerUtil.playSoundId(level, hand, "minecraft:entity.generic.explode", 3.0F, 0.5F);
    }
}
