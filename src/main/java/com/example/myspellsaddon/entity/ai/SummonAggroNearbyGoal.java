package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.templates.SummonSpellTemplate;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

/** With no target, the summon picks the nearest hostile mob within the radius that is not a summon of the same owner. */
public class SummonAggroNearbyGoal extends Goal {
    private final Mob mob;
    private final double radius;
    private final UUID ownerId;
    private LivingEntity found;

    public SummonAggroNearbyGoal(Mob mob, double radius, UUID ownerId) {
        this.mob = mob;
        this.radius = radius;
        this.ownerId = ownerId;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** Usable only when a hostile is found, so an idle search never holds the target flag from the owner goals. */
    @Override
    public boolean m_8036_() {
        LivingEntity current = mob.m_5448_();
        if (current != null && current.m_6084_()) return false;
        found = mob.m_9236_().m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(radius),
                        e -> e instanceof Enemy && e != mob && e.m_6084_() && mob.m_20270_(e) <= radius && !sameOwner(e))
                .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        return found != null;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(found);
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    private boolean sameOwner(LivingEntity e) {
        return e.getPersistentData().m_128403_(SummonSpellTemplate.SUMMON_OWNER_KEY)
                && ownerId.equals(e.getPersistentData().m_128342_(SummonSpellTemplate.SUMMON_OWNER_KEY));
    }
}
