/*
 * Goal that compares the mob's f_19797_ count with the duration and, once it is reached, calls
 * m_146870_ on the mob when started.
 */
package com.example.myspellsaddon.entity.ai;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Removes the summon once it has lived for its duration. */
public class SummonDespawnGoal extends Goal {
    private final Mob mob;
    private final int durationTicks;

    public SummonDespawnGoal(Mob mob, int durationTicks) {
        this.mob = mob;
        this.durationTicks = durationTicks;
    }

    @Override
    public boolean m_8036_() {
        // Because the test is >=, a duration of 0 or less makes the goal usable on its first
        // check.
        return mob.f_19797_ >= durationTicks;
    }

    @Override
    public void m_8056_() {
        mob.m_146870_();
    }
}
