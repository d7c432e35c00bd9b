/*
 * Melee behaviour for a summon. The goal is usable while the summon has a living target other than
 * its owner. Each tick it counts the cooldown down, then either pushes the summon horizontally
 * toward a target beyond range or, in range with the cooldown spent, deals damage through
 * SpellMakerUtil.applyDamage. The damage-over-time settings are packed once into a ParamValues, so
 * applyDamage reads them like spell values.
 */
package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the summon to its target and hits it for the configured school damage (and damage over
 * time) whenever it is within reach and the cooldown has passed. The owner's hit is credited.
 */
public class SummonMeleeAttackGoal extends Goal {
    private final PathfinderMob mob;
    private final LivingEntity owner;
    private final float damage;
    private final String school;
    private final ParamValues dot;
    private final float range;
    private final int cooldownTicks;
    private final double speed;
    /**
     * Starts at 0, so the first in-range tick can hit at once; each hit resets it to
     * cooldownTicks.
     */
    private int cooldown;

    public SummonMeleeAttackGoal(PathfinderMob mob, LivingEntity owner, float damage, String school, boolean damageOverTime,
                                 int dotDurationTicks, int dotTickInterval, float range, int cooldownTicks, double speed) {
        this.mob = mob;
        this.owner = owner;
        this.damage = damage;
        this.school = school;
        // The three options are stored as strings under damageOverTime, dotDurationTicks and
        // dotTickInterval, the keys handed on to applyDamage.
        this.dot = new ParamValues(Map.of("damageOverTime", String.valueOf(damageOverTime),
                "dotDurationTicks", String.valueOf(dotDurationTicks), "dotTickInterval", String.valueOf(dotTickInterval)));
        this.range = range;
        this.cooldownTicks = cooldownTicks;
        this.speed = speed;
        // Claims MOVE and LOOK but not TARGET, so the target goals still choose whom it chases.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && target != owner;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        // Counting down before the range test means the cooldown also runs while the summon is
        // walking.
        if (cooldown > 0) cooldown--;
        Vec3 toTarget = target.m_20182_().m_82546_(mob.m_20182_());
        if (mob.m_20270_(target) > range) {
            // y is set to 0 so the step stays horizontal. The vector then passes through m_82541_
            // and m_82490_ with 0.25 * speed, for example 0.5 when speed is 2.0. The mob's current
            // vertical value is passed on unchanged.
            Vec3 step = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_).m_82541_().m_82490_(0.25 * speed);
            mob.m_20334_(step.f_82479_, mob.m_20184_().f_82480_, step.f_82481_);
        } else if (cooldown <= 0 && mob.m_9236_() instanceof ServerLevel level) {
            cooldown = cooldownTicks;
            // The owner is passed alongside the summon so the hit is credited to the owner.
            SpellMakerUtil.applyDamage(level, mob, owner, target, damage, school, dot);
        }
    }
}
