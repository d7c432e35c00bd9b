/*
 * Defines a boss spell that slams a ground point, then sends evenly spaced lava waves outward,
 * each leaving a pulsing fire trail. cast damages everything within the impact radius and starts
 * one waveTick chain per line. Each waveTick advances its wave by waveSpeed and damages creatures
 * along the newly opened segment, at most once per wave. It then appends its end point to that
 * line's trail and reschedules itself one tick later. At waveLength, the line's trail goes to
 * burnTrail, which repeats every two ticks until trailTicks. The hit set and trail list belong to
 * one line and are mutated across its scheduled calls.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class SulfurasSmashSpellTemplate implements SpellMakerTemplate {

    /** Hard cap on how many wave lines can be swept at once. */
    private static final int MAX_LINES = 12;

    @Override public String id() { return "sulfuras_smash"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Sulfuras Smash"; }

    @Override
    public List<ParamDef> params() {
        // The list is made mutable so the shared particle-slot and spell-only params can be
        // appended.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:lava", "Impact Particle"),
                ParamDef.particleParam("waveParticle", "minecraft:flame", "Lava Wave Particle"),
                ParamDef.particleParam("trailParticle", "minecraft:small_flame", "Burning Trail Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("range", 12.0f, "Max Placement Range"),
                ParamDef.floatParam("impactRadius", 3.5f, "Hammer Impact Radius"),
                ParamDef.floatParam("impactDamage", 14.0f, "Hammer Impact Damage"),
                ParamDef.intParam("waveLines", 5, "Lava Wave Lines (capped at 12)"),
                ParamDef.floatParam("waveLength", 12.0f, "Lava Wave Length"),
                ParamDef.floatParam("waveSpeed", 0.5f, "Lava Wave Speed (blocks/tick)"),
                ParamDef.floatParam("waveWidth", 1.2f, "Lava Wave Hit Width"),
                ParamDef.floatParam("waveDamage", 7.0f, "Lava Wave Damage"),
                ParamDef.intParam("igniteSeconds", 3, "Seconds Set on Fire by a Wave"),
                ParamDef.intParam("trailTicks", 60, "Burning Trail Duration (ticks)"),
                ParamDef.floatParam("trailDamage", 2.0f, "Burning Trail Damage Per Pulse"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:lava"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // The aimed point is snapped to the ground so the impact and wave origin sit on terrain.
        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 12f)));
        String school = values.getString("school", "irons_spellbooks:fire");

        // Instant hammer impact — anvil slam + a lava crater.
        float impactRadius = values.getFloat("impactRadius", 3.5f);
        float impactDamage = values.getFloat("impactDamage", 14.0f);
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, impactRadius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, impactDamage, school, values);
        }
        // The spread scales with the impact radius, e.g. radius 3.5 gives 1.05 horizontally.
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_,
                4, impactRadius * 0.3, 0.2, impactRadius * 0.3, 0);
        ParticleOptions impact = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:lava"));
        // The configurable burst is skipped when the particle id does not resolve; the fixed
        // particles above still show.
        if (impact != null) {
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, values, impact);
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:block.anvil.land", 1.5f, 0.5f);

        // Fan the wave out away from the caster.
        Vec3 away = center.m_82546_(caster.m_20182_());
        // With the impact horizontally on top of the caster the offset has no direction, so the
        // caster's m_146908_ plus 90 degrees is used; otherwise atan2(z, x) points the first line
        // away from the caster.
        double baseAngle = away.m_165925_() < 0.0001
                ? Math.toRadians(caster.m_146908_() + 90)
                : Math.atan2(away.f_82481_, away.f_82479_);
        // waveLines is clamped to 1..MAX_LINES, so 0 gives one line and 20 gives 12.
        int lines = Math.min(MAX_LINES, Math.max(1, values.getInt("waveLines", 5)));
        for (int i = 0; i < lines; i++) {
            // Lines are spread evenly over a full circle starting at the base angle, e.g. 5 lines
            // are 72 degrees apart.
            double angle = baseAngle + (2.0 * Math.PI * i / lines);
            Vec3 dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            // Each line gets its own hit set and trail, so a creature can be hit once by every
            // wave it meets.
            waveTick(level, caster, values, center, dir, 0, new HashSet<>(), new ArrayList<>());
        }
    }

    /**
     * One lava wave sweeping one line outward from the impact. Trail points are
     * collected as it travels, and re-burn into a fire trail once it ends.
     */
    private void waveTick(ServerLevel level, LivingEntity caster, ParamValues values,
                          Vec3 origin, Vec3 dir, double travelled,
                          Set<LivingEntity> hit, List<Vec3> trail) {
        if (!caster.m_6084_()) return;
        float length = values.getFloat("waveLength", 12.0f);
        // The speed floor guarantees progress; a zero speed would never reach the length and the
        // chain would only stop through the m_6084_ check.
        float speed = Math.max(0.1f, values.getFloat("waveSpeed", 0.5f));

        // Reaching the length ends this wave and starts its trail at age 0; a waveLength of 0 or
        // less hands over an empty trail, which burnTrail ignores.
        if (travelled >= length) {
            burnTrail(level, caster, values, trail, 0);
            return;
        }

        // The step is clamped to the length, e.g. length 12 at speed 5 sweeps 0→5, 5→10 and 10→12,
        // and the next call ends the wave.
        double next = Math.min(length, travelled + speed);
        Vec3 from = SpellMakerUtil.groundSnap(
                level, caster, origin.m_82549_(dir.m_82490_(travelled)));
        Vec3 to = SpellMakerUtil.groundSnap(
                level, caster, origin.m_82549_(dir.m_82490_(next)));

        // Sweep the segment that opened up between the last two positions.
        float width = values.getFloat("waveWidth", 1.2f);
        float damage = values.getFloat("waveDamage", 7.0f);
        String school = values.getString("school", "irons_spellbooks:fire");
        // Negative igniteSeconds are clamped to 0, which skips ignition entirely.
        int ignite = Math.max(0, values.getInt("igniteSeconds", 3));
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(
                level, from.m_82520_(0, 0.5, 0), to.m_82520_(0, 0.5, 0), caster, width)) {
            // The hit set is shared across this wave's calls, so add returns false for anyone
            // already struck.
            if (hit.add(target)) { // each creature is hit at most once per wave
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                if (ignite > 0) {
                    target.m_20254_(ignite);
                }
            }
        }

        ParticleOptions wave = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("waveParticle", "minecraft:flame"));
        if (wave != null) {
            level.m_8767_(wave, to.f_82479_, to.f_82480_ + 0.3, to.f_82481_,
                    8, 0.3, 0.3, 0.3, 0.02);
        }
        // One point per tick is recorded, at the ground-snapped front of the wave.
        trail.add(to);

        DelayedTaskScheduler.schedule(() ->
                waveTick(level, caster, values, origin, dir, next, hit, trail), 1);
    }

    /** Recurring fire-trail pulse along everywhere the wave crossed. */
    private void burnTrail(ServerLevel level, LivingEntity caster, ParamValues values,
                           List<Vec3> trail, int age) {
        int duration = Math.max(0, values.getInt("trailTicks", 60));
        // With trailTicks 0 or an empty trail nothing is drawn or scheduled.
        if (!caster.m_6084_() || age >= duration || trail.isEmpty()) return;

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("trailParticle", "minecraft:small_flame"));
        // Every other trail point gets a flame each pass.
        for (int i = 0; i < trail.size(); i += 2) {
            Vec3 p = trail.get(i);
            if (particle != null) {
                level.m_8767_(particle, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 1, 0.3, 0.05, 0.3, 0);
            }
        }

        // Age rises by 2 per pass, so with the default 60 ticks flames are drawn at ages 0 to 58
        // (30 passes) and damage lands at ages 0, 10, …, 50, six pulses.
        if (age % 10 == 0) {
            float damage = values.getFloat("trailDamage", 2.0f);
            String school = values.getString("school", "irons_spellbooks:fire");
            // A fresh set each pulse lets a creature standing across several segments take trail
            // damage only once per pulse.
            Set<LivingEntity> hit = new HashSet<>();
            // Damage runs along segments between consecutive trail points, so a one-point trail
            // shows flames but never deals damage.
            for (int i = 1; i < trail.size(); i++) {
                for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level,
                        trail.get(i - 1).m_82520_(0, 0.5, 0), trail.get(i).m_82520_(0, 0.5, 0),
                        caster, 0.6)) {
                    if (hit.add(target)) {
                        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
                    }
                }
            }
        }

        // Scheduling two ticks ahead with age + 2 keeps age counted in ticks.
        DelayedTaskScheduler.schedule(() ->
                burnTrail(level, caster, values, trail, age + 2), 2);
    }
}
