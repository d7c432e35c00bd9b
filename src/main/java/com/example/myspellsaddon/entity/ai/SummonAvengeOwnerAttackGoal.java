/*
 * Target goal. It becomes usable when the owner's attack timestamp differs from the one stored at
 * the last start. Starting stores that timestamp and sets the summon's target, so each new owner
 * attack retargets once.
 */
package com.example.myspellsaddon.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** The summon attacks whatever its owner last attacked, once for each new hit of the owner's. */
public class SummonAvengeOwnerAttackGoal extends Goal {
    private final Mob mob;
    private final LivingEntity owner;
    /**
     * Starts at 0, so any nonzero timestamp on the owner makes the goal usable on its first check.
     */
    private int timestamp;

    public SummonAvengeOwnerAttackGoal(Mob mob, LivingEntity owner) {
        this.mob = mob;
        this.owner = owner;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacked = owner.m_21214_();
        return owner.m_21215_() != timestamp && attacked != null && attacked != mob && attacked.m_6084_() && mob.m_5448_() != attacked;
    }

    @Override
    public void m_8056_() {
        timestamp = owner.m_21215_();
        mob.m_6710_(owner.m_21214_());
    }

    @Override
    public boolean m_8045_() {
        // Never continues: setting the target in the start method is all it does.
        return false;
    }
}
