/*
 * Drives a homing orb that shuttles between the caster and one chosen enemy, striking the enemy
 * each time it arrives. cast picks the target near the aimed point and starts the flight at the
 * caster. orbTick then reschedules itself one tick later through DelayedTaskScheduler, carrying
 * the orb position, direction, hit count, speed and age as arguments rather than fields, so
 * separate casts share no state. Each arrival at the target deals growing damage and turns the orb
 * around, and each arrival back at the caster raises the speed and sends it out again.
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
 * Dead Man's Volley: an orb rushes to the targeted enemy, hits, then flies back to the
 * caster; it keeps bouncing for several hits, gaining a little speed each return
 * and a little damage on every strike.
 */
public class DeadMansVolleySpellTemplate implements SpellMakerTemplate {

    /**
     * Counts scheduled steps, not hits, so a slow orb chasing a fleeing target is dropped once age
     * passes 600 even if volleys remain.
     */
    private static final int MAX_TICKS = 600; // hard safety cap

    @Override
    public String id() {
        return "dead_mans_volley";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BOSS;
    }

    @Override
    public String displayName() {
        return "Dead Man's Volley";
    }

    @Override
    public List<ParamDef> params() {
        // Template parameters come first and the shared groups are appended after them, which
        // needs a mutable ArrayList copy of the List.of contents.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Orb Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("range", 24f, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 6.0f, "Radius Around the Aimed Point to Find the Target"),
                ParamDef.intParam("volleys", 5, "Hits on the Target"),
                ParamDef.floatParam("startSpeed", 0.6f, "Starting Orb Speed (blocks/tick)"),
                ParamDef.floatParam("speedGrowth", 0.15f, "Speed Added Each Return"),
                ParamDef.floatParam("baseDamage", 5.0f, "First Hit Damage"),
                ParamDef.floatParam("damageGrowth", 0.5f, "Damage Multiplier Added Per Volley (0.5 = +50%)")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 24f));
        LivingEntity target = SpellMakerUtil.findNearestLiving(
                level, aim, values.getFloat("searchRadius", 6.0f), caster);
        // With no living entity within searchRadius of the aimed point, no sound plays and no orb
        // is launched.
        if (target == null) return;

        SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                "minecraft:entity.blaze.shoot", 1.0f, 1.4f);
        // The first step starts at the caster's m_146892_ point, heads for the target, and begins
        // with zero hits, the starting speed and age zero.
        orbTick(level, caster, values, target, caster.m_146892_(), true, 0,
                values.getFloat("startSpeed", 0.6f), 0);
    }

    /** One tick of the orb's flight: fly toward the target or back to the caster, land a hit, keep bouncing. */
    private void orbTick(ServerLevel level, LivingEntity caster, ParamValues values,
                         LivingEntity target, Vec3 orb, boolean towardTarget, int hits,
                         float speed, int age) {
        // Checked on every step, so a death or the age cap ends the chain silently with no final
        // strike.
        if (!caster.m_6084_() || !target.m_6084_() || age > MAX_TICKS) return;
        LivingEntity dest = towardTarget ? target : caster;
        // The goal is rebuilt every tick from the destination's current position, so the orb
        // follows a moving target or caster.
        Vec3 goal = dest.m_20182_().m_82520_(0, dest.m_20206_() * 0.6, 0);
        Vec3 delta = goal.m_82546_(orb);
        double dist = delta.m_82553_();

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:electric_spark"));
        if (particle != null) {
            level.m_8767_(particle, orb.f_82479_, orb.f_82480_, orb.f_82481_, 6, 0.12, 0.12, 0.12, 0.02);
        }

        // The arrival radius grows with speed: at 1.2 blocks per tick anything within 1.2 counts
        // as arrived, so a step never carries the orb past its goal. At slow speeds the 0.8 floor
        // applies.
        if (dist <= Math.max(0.8, speed)) {
            if (towardTarget) {
                int volleys = Math.max(1, values.getInt("volleys", 5));
                // hits counts earlier strikes, so with base 5 and growth 0.5 the strikes deal 5,
                // 7.5, 10, 12.5 and 15.
                float damage = values.getFloat("baseDamage", 5.0f)
                        * (1f + values.getFloat("damageGrowth", 0.5f) * hits);
                target.f_19802_ = 0;
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage,
                        values.getString("school", "irons_spellbooks:lightning"), values);
                if (particle != null) {
                    SpellMakerUtil.sendParticleBurst(level, goal.f_82479_, goal.f_82480_, goal.f_82481_, values, particle);
                }
                SpellMakerUtil.playSoundId(level, goal,
                        "minecraft:entity.lightning_bolt.impact", 0.6f, 1.0f + hits * 0.15f);
                // With volleys 5, strikes land at hits 0 through 4, and after the fifth 4 + 1 >= 5
                // ends the chain. A value below 1 counts as 1.
                if (hits + 1 >= volleys) return; // the orb comes to rest
                final int newHits = hits + 1;
                // The return leg starts from the goal point and keeps the current speed; only
                // arriving at the caster adds speed.
                DelayedTaskScheduler.schedule(
                        () -> orbTick(level, caster, values, target, goal, false, newHits, speed, age + 1), 1);
            } else {
                // Speed grows only on returns: 0.6 on the first trip, 0.75 after one round trip,
                // then 0.9.
                float faster = speed + values.getFloat("speedGrowth", 0.15f);
                SpellMakerUtil.playSoundId(level, goal,
                        "minecraft:entity.player.attack.knockback", 0.8f, 1.2f);
                DelayedTaskScheduler.schedule(
                        () -> orbTick(level, caster, values, target, goal, true, hits, faster, age + 1), 1);
            }
            return;
        }
        // Scaling delta by speed / dist advances the orb speed blocks toward the goal. Here dist
        // is above the arrival radius, so the divisor is never zero.
        Vec3 next = orb.m_82549_(delta.m_82490_(speed / dist));
        DelayedTaskScheduler.schedule(
                () -> orbTick(level, caster, values, target, next, towardTarget, hits, speed, age + 1), 1);
    }
}
