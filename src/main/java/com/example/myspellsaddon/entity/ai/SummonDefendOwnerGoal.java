/*
 * Target goal keyed to the owner's last attacker. It is usable when the owner's hurt timestamp no
 * longer matches the stored one and that attacker is alive, is not this summon and is not already
 * the target. Starting records the timestamp and retargets.
 */
package com.example.myspellsaddon.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** The summon attacks whatever last hurt its owner, once for each new hit on the owner. */
public class SummonDefendOwnerGoal extends Goal {
    private final Mob mob;
    private final LivingEntity owner;
    /**
     * 0 until the first start. Comparing against it stops the goal firing again on the same hit.
     */
    private int timestamp;

    public SummonDefendOwnerGoal(Mob mob, LivingEntity owner) {
        this.mob = mob;
        this.owner = owner;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = owner.m_21188_();
        return owner.m_21213_() != timestamp && attacker != null && attacker != mob && attacker.m_6084_() && mob.m_5448_() != attacker;
    }

    @Override
    public void m_8056_() {
        timestamp = owner.m_21213_();
        mob.m_6710_(owner.m_21188_());
    }

    @Override
    public boolean m_8045_() {
        // Returns false, so the goal ends right after setting the target and leaves the attack
        // itself to other goals.
        return false;
    }
}
