/*
 * Picks one living entity near the aimed point and marks it with a particle circle that follows
 * it. The circle is redrawn by markTick, which reschedules itself every tick. On each hit tick,
 * hit splits the totalDamage pool evenly among every entity inside the circle at that moment. Once
 * the target fails its m_6084_ check, the circle stays at the target's last position. The chain
 * ends after the tick of the final hit, or as soon as the caster's m_6084_ check fails.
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

/** A stack marker follows one target; after the delay it hits one or more times,
 * each hit's damage pool split between everyone inside the circle. */
public class SharedSentenceSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "shared_sentence"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Shared Sentence"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:enchanted_hit",
                        "Stack Marker Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.floatParam("range", 20.0f, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 6.0f,
                        "Radius Around the Aimed Point to Find the Target"),
                ParamDef.floatParam("markerRadius", 3.0f, "Stack Circle Radius"),
                ParamDef.intParam("firstHitDelayTicks", 60, "Delay Before the First Hit (ticks)"),
                ParamDef.floatParam("totalDamage", 30.0f,
                        "Damage Pool Per Hit (split between targets)"),
                ParamDef.intParam("hits", 1, "Hits"),
                ParamDef.intParam("hitIntervalTicks", 12, "Ticks Between Hits")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:enchanted_hit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 20.0f));
        LivingEntity target = SpellMakerUtil.findNearestLiving(
                level, aim, values.getFloat("searchRadius", 6.0f), caster);
        // With no entity in the search radius, the cast ends silently with no marker.
        if (target == null) return;
        int delay = Math.max(1, values.getInt("firstHitDelayTicks", 60));
        int hits = Math.max(1, values.getInt("hits", 1));
        int interval = Math.max(1, values.getInt("hitIntervalTicks", 12));
        // end is the age of the last hit: with delay 60, hits 3 and interval 12, hits land at ages
        // 60, 72 and 84, and end is 84.
        markTick(level, caster, values, target, target.m_20182_(), 0, delay + (hits - 1) * interval,
                delay, interval);
    }

    private void markTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          LivingEntity target, Vec3 last, int age, int end, int firstHit,
                          int interval) {
        // The test is age > end rather than >=, so the tick where age equals end still runs and
        // lands the final hit.
        if (!caster.m_6084_() || age > end) return;
        // Falls back to the previous tick's position when the target fails m_6084_, so the circle
        // freezes where the target was last seen.
        Vec3 pos = target.m_6084_() ? target.m_20182_() : last;
        // Floored at 0.5 blocks and re-read every tick; the same radius drives both the ring and
        // the hit area.
        float radius = Math.max(0.5f, values.getFloat("markerRadius", 3.0f));
        if (age % 2 == 0) {
            ParticleOptions particle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:enchanted_hit"));
            SpellMakerUtil.spawnParticleRing(level, particle, pos, radius,
                    Math.max(12, (int) (radius * 7)));
            if (particle != null) {
                level.m_8767_(particle, pos.f_82479_, pos.f_82480_ + 2.6, pos.f_82481_,
                        2, 0.15, 0.3, 0.15, 0.0);
            }
        }
        // Hit ticks are firstHit plus a whole multiple of interval. cast floors interval at 1, so
        // the modulo never divides by zero.
        if (age >= firstHit && (age - firstHit) % interval == 0) {
            hit(level, caster, values, pos, radius);
        }
        // pos is passed on as the next tick's fallback, which keeps the last known position
        // current.
        DelayedTaskScheduler.schedule(() -> markTick(level, caster, values, target, pos,
                age + 1, end, firstHit, interval), 1);
    }

    private void hit(ServerLevel level, LivingEntity caster, ParamValues values,
                     Vec3 pos, float radius) {
        List<LivingEntity> victims = SpellMakerUtil.gatherInRadius(level, pos, radius, caster);
        if (!victims.isEmpty()) {
            // Even split: a pool of 30 with three victims deals 10 each. With no victims, no
            // damage is dealt, but the particles and sound below still play.
            float share = values.getFloat("totalDamage", 30.0f) / victims.size();
            String school = values.getString("school", "irons_spellbooks:holy");
            for (LivingEntity victim : victims) {
                victim.f_19802_ = 0; // let the hit land despite recent damage
                SpellMakerUtil.applyDamage(level, caster, caster, victim, share, school, values);
            }
        }
        level.m_8767_(ParticleTypes.f_123813_,
                pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 2, radius * 0.3, 0.2, radius * 0.3, 0.0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:enchanted_hit"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, values, particle);
        }
        SpellMakerUtil.playSoundId(level, pos,
                "minecraft:entity.generic.explode", 1.2f, 1.3f);
    }
}
