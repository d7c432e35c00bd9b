/*
 * Marks up to maxTargets of the living entities nearest the caster and later detonates a damaging
 * blast at each mark. cast gathers and sorts the targets, then starts one markerTick chain per
 * marked target. Each chain reschedules itself through DelayedTaskScheduler with a delay of 1,
 * carrying its age and last ring center forward. Drawing the ring, the lock sound and the final
 * detonate all happen inside that repeating call. A chain stops without detonating once the caster
 * fails m_6084_, and otherwise ends in detonate when age reaches followTicks + lockTicks.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Marker rings lock onto nearby targets, follow them for a while, then stay in
 * place and detonate after a lock delay.
 */
public class DoomMarkersSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "doom_markers"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Doom Markers"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:witch", "Following Marker Particle"),
                ParamDef.particleParam("lockedParticle", "minecraft:flame", "Locked Marker Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("searchRadius", 14.0F, "Radius to Find Targets Around the Caster"),
                ParamDef.intParam("maxTargets", 6, "Max Marked Targets"),
                ParamDef.floatParam("markerRadius", 3.0F, "Marker Circle Radius"),
                ParamDef.intParam("followTicks", 40, "Ticks the Marker Follows Its Target"),
                ParamDef.intParam("lockTicks", 20, "Ticks Locked in Place Before Detonating"),
                ParamDef.floatParam("damage", 12.0F, "Detonation Damage"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:witch"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When a bound spell override handles the cast, no markers are created and no sound plays.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        float search = v.getFloat("searchRadius", 14.0F);
        List<LivingEntity> targets = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), search, caster);
        // prioritize nearest
        targets.sort(Comparator.comparingDouble(t -> t.m_20280_(caster)));
        // Each count is floored at 1, so a zero or negative setting still marks one target and
        // gives each phase at least one tick.
        int max = Math.max(1, v.getInt("maxTargets", 6));
        int followTicks = Math.max(1, v.getInt("followTicks", 40));
        int lockTicks = Math.max(1, v.getInt("lockTicks", 20));
        // Each marker starts at age 0 with the target's current position as its fallback center,
        // and all chains run independently while sharing the same ParamValues.
        for (int i = 0; i < Math.min(max, targets.size()); i++) {
            LivingEntity target = targets.get(i);
            markerTick(level, caster, v, target, target.m_20182_(), 0, followTicks, lockTicks);
        }
        // The curse sound plays once per cast at the caster, and only when at least one target was
        // found (and so marked, since max is at least 1).
        if (!targets.isEmpty()) SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.elder_guardian.curse", 0.7F, 1.4F);
    }

    /**
     * One step of a marker's life. While age is below followTicks the ring tracks the target;
     * after that it stays at the center passed in from the previous step, which becomes the
     * detonation point.
     */
    private void markerTick(ServerLevel level, LivingEntity caster, ParamValues v,
                            LivingEntity target, Vec3 lockedPos, int age, int followTicks, int lockTicks) {
        if (!caster.m_6084_()) return;
        // The radius is re-read on every step and floored at 0.5, so a tiny or negative setting
        // still gives a visible ring.
        float markerRadius = Math.max(0.5F, v.getFloat("markerRadius", 3.0F));
        boolean following = age < followTicks;
        // Each reschedule passes this center as the next lockedPos. If the target dies while the
        // ring is following, the ring therefore stays where it was last drawn rather than jumping
        // back to the cast position.
        Vec3 center = following && target.m_6084_() ? target.m_20182_() : lockedPos;

        // With the defaults of 40 and 20, the step at age 60 detonates instead of drawing, so
        // there are 60 drawing steps before the blast.
        if (age >= followTicks + lockTicks) {
            detonate(level, caster, v, center, markerRadius);
            return;
        }

        // Rings are drawn on even ages only. The point count is markerRadius * 7 truncated, with a
        // minimum of 12, so radius 3 gives 21 points and radius 1 gives 12.
        if (age % 2 == 0) {
            ParticleOptions marker = SpellMakerUtil.resolveParticle(following
                    ? v.getResourceLocation("particle", "minecraft:witch")
                    : v.getResourceLocation("lockedParticle", "minecraft:flame"));
            SpellMakerUtil.spawnParticleRing(level, marker, center,
                    markerRadius, Math.max(12, (int) (markerRadius * 7)));
        }
        // Fires exactly once, on the first step where following is false, which is also the first
        // ring drawn with lockedParticle.
        if (age == followTicks) {
            SpellMakerUtil.playSoundId(level, center, "minecraft:block.respawn_anchor.charge", 0.8F, 1.2F);
        }
        DelayedTaskScheduler.schedule(() ->
                markerTick(level, caster, v, target, center, age + 1, followTicks, lockTicks), 1);
    }

    /**
     * Damages each entity that gatherInRadius returns within the marker radius of the center,
     * passing the caster the same way cast does, and then plays the blast effects.
     */
    private void detonate(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center, float radius) {
        float damage = v.getFloat("damage", 12.0F);
        String school = v.getString("school", "irons_spellbooks:eldritch");
        for (LivingEntity t : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, t, damage, school, v);
        }
        // Three particles of a fixed type, 0.5 above the center, spread radius * 0.3 horizontally
        // and 0.2 vertically, with zero speed.
        level.m_8767_(ParticleTypes.f_123813_,
                center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, 3, radius * 0.3, 0.2, radius * 0.3, 0.0);
        ParticleOptions burst = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:witch"));
        // The burst uses the following-marker particle rather than lockedParticle, and it is
        // skipped when that particle does not resolve.
        if (burst != null) SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, v, burst);
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.generic.explode", 1.0F, 1.1F);
    }
}
