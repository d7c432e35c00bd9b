/*
 * Picks a centre point and then runs a chain of one-tick tasks through DelayedTaskScheduler, each
 * calling arenaTick with age + 1. Every tick the radius is recomputed from the age, shrinking
 * linearly from the starting radius to the final one over shrinkTicks and then holding for
 * holdTicks. Every few ticks it draws the ring wall. On each pulse it damages gathered entities
 * whose horizontal distance from the centre is greater than the current radius. The chain ends
 * once age reaches the total or when the caster fails the first check.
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
 * A particle wall rises around a point and closes in from the starting radius
 * to the final radius, then holds there. Every pulse damages anything outside
 * the wall, up to a margin beyond the starting edge.
 */
public class CollapsingArenaSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "collapsing_arena"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Collapsing Arena"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul_fire_flame", "Arena Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.boolParam("centerOnCaster", false, "Center on the Caster (otherwise the aimed point)"),
                ParamDef.floatParam("range", 16.0F, "Max Placement Range"),
                ParamDef.floatParam("startRadius", 16.0F, "Starting Arena Radius"),
                ParamDef.floatParam("endRadius", 3.0F, "Final Arena Radius"),
                ParamDef.floatParam("outerMargin", 6.0F, "How Far Outside the Starting Edge It Still Hurts"),
                ParamDef.intParam("shrinkTicks", 200, "Ticks to Shrink to the Final Radius"),
                ParamDef.intParam("holdTicks", 60, "Ticks Held at the Final Radius"),
                ParamDef.intParam("pulseIntervalTicks", 10, "Ticks Between Damage Pulses"),
                ParamDef.floatParam("damagePerPulse", 3.0F, "Damage Per Pulse Outside the Wall")));
        list.addAll(SpellMakerUtil.dotParams(false));
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul_fire_flame"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) {
            return;
        }
        // With centerOnCaster off, the centre is the targeted point within range, adjusted by the
        // ground-snap helper.
        Vec3 center = v.getBoolean("centerOnCaster", false)
                ? caster.m_20182_()
                : SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 16.0F)));

        // At least 1, which also keeps the age / shrink division in arenaTick well defined.
        int shrink = Math.max(1, v.getInt("shrinkTicks", 200));
        // A negative hold is treated as 0. The defaults give 200 + 60 = 260 ticks in total.
        int total = shrink + Math.max(0, v.getInt("holdTicks", 60));

        SpellMakerUtil.playSoundId(level, center, "minecraft:block.end_portal.spawn", 0.6F, 0.7F);
        arenaTick(level, caster, v, center, 0, shrink, total);
    }

    private void arenaTick(ServerLevel level, LivingEntity caster, ParamValues v,
                           Vec3 center, int age, int shrink, int total) {
        if (!caster.m_6084_() || age >= total) {
            return;
        }
        // Read again on every tick. start is at least 1, and end is held between 0.5 and start, so
        // the wall can never grow.
        float start = Math.max(1.0F, v.getFloat("startRadius", 16.0F));
        float end = Math.max(0.5F, Math.min(start, v.getFloat("endRadius", 3.0F)));
        // Linear shrink, clamped after the shrink period. With start 16, end 3 and shrink 200, age
        // 100 gives 16 − 13·0.5 = 9.5, and every age from 200 on gives 3.
        float radius = start + (end - start) * Math.min(1.0F, (float) age / shrink);

        // The wall: three stacked rings of the chosen particle.
        if (age % 3 == 0) {
            ParticleOptions p = SpellMakerUtil.resolveParticle(
                    v.getResourceLocation("particle", "minecraft:soul_fire_flame"));
            // More points on larger rings: 80 at radius 16, and the floor of 16 at radius 3.
            int points = Math.max(16, (int) (radius * 5.0F));
            for (int band = 0; band < 3; band++) {
                SpellMakerUtil.spawnParticleRing(level, p, center.m_82520_(0, band * 0.7, 0), radius, points);
            }
        }

        int interval = Math.max(1, v.getInt("pulseIntervalTicks", 10));
        // Pulses fire whenever age is a multiple of the interval, so age 0 pulses immediately. The
        // interval is clamped to at least 1 to avoid a modulo by zero.
        if (age % interval == 0) {
            // The damage reach is measured from the starting radius, not the current one. The
            // defaults give 16 + 6 = 22, and a negative margin counts as 0.
            float outer = start + Math.max(0.0F, v.getFloat("outerMargin", 6.0F));
            float dmg = v.getFloat("damagePerPulse", 3.0F);
            String school = v.getString("school", "irons_spellbooks:fire");
            double r2 = radius * radius;
            // Only gathered entities can be hurt, so anything beyond the outer reach is never
            // damaged, however far outside the wall it is.
            for (LivingEntity t : SpellMakerUtil.gatherInRadius(level, center, outer, caster)) {
                double dx = t.m_20185_() - center.f_82479_;
                double dz = t.m_20189_() - center.f_82481_;
                // Compares horizontal distance only, ignoring height. A target 10 blocks out is
                // safe at age 0 (radius 16) but is hurt at age 100 (radius 9.5).
                if (dx * dx + dz * dz <= r2) {
                    continue; // inside the wall: unharmed
                }
                SpellMakerUtil.applyDamage(level, caster, caster, t, dmg, school, v);
            }
        }

        // The center, shrink and total values are fixed at cast time and passed along unchanged.
        // Only age advances.
        DelayedTaskScheduler.schedule(() -> arenaTick(level, caster, v, center, age + 1, shrink, total), 1);
    }
}
