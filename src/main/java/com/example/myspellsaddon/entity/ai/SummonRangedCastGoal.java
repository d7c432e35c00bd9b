/*
 * Ranged behaviour for a summon, driven by a ParamValues design. The goal is usable while the
 * target is alive and within castRange, and each tick lowers the cooldown until a cast is allowed.
 * A cast first offers the values to SpellMakerUtil.tryBoundSpellOverride. If that returns false,
 * every entity that gatherInRadius finds around the target, except the summon's owner, takes the
 * design's damage and school, and a particle burst plays above the target.
 */
package com.example.myspellsaddon.entity.ai;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.templates.SummonSpellTemplate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Casts at the target from range whenever the cooldown has passed: the bound spell when the values
 * name one, else a burst of the cast particle that deals the cast damage around the target, sparing
 * the summon's owner.
 */
public class SummonRangedCastGoal extends Goal {
    private final Mob mob;
    private final ParamValues values;
    private final float castRange;
    private final int cooldownTicks;
    /**
     * 0 at first, so the first usable tick casts. Each cast resets it to cooldownTicks; for
     * example, 20 gives one cast every 20 ticks while the target stays in range.
     */
    private int cooldown;

    public SummonRangedCastGoal(Mob mob, ParamValues values, float castRange, int cooldownTicks) {
        this.mob = mob;
        this.values = values;
        this.castRange = castRange;
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && mob.m_20270_(target) <= castRange;
    }

    @Override
    public void m_8037_() {
        if (cooldown > 0) cooldown--;
        if (cooldown > 0 || !(mob.m_9236_() instanceof ServerLevel level)) return;
        // The cooldown restarts before the override is tried, so a bound spell is also limited to
        // one cast per cooldown.
        cooldown = cooldownTicks;
        if (SpellMakerUtil.tryBoundSpellOverride(level, mob, values)) return;
        Vec3 at = mob.m_5448_().m_20182_();
        // Defaults when the design lacks a key: radius 2.0, damage 6.0, school
        // irons_spellbooks:fire and particle minecraft:crit.
        for (LivingEntity hit : SpellMakerUtil.gatherInRadius(level, at, values.getFloat("radius", 2.0F), mob)) {
            if (isOwner(hit)) continue;
            // The summon is both the attacker and the credited source here, unlike the melee goal,
            // which credits the owner.
            SpellMakerUtil.applyDamage(level, mob, mob, hit, values.getFloat("damage", 6.0F),
                    values.getString("school", "irons_spellbooks:fire"), values);
        }
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:crit"));
        // A null from resolveParticle skips the burst, but the damage above is dealt either way.
        // The burst is centred one block above the target's position.
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, values, particle);
    }

    private boolean isOwner(LivingEntity entity) {
        CompoundTag data = mob.getPersistentData();
        // The owner's UUID sits in the summon's persistent data under SUMMON_OWNER_KEY; with no
        // such entry, nobody is spared.
        return data.m_128403_(SummonSpellTemplate.SUMMON_OWNER_KEY)
                && entity.m_20148_().equals(data.m_128342_(SummonSpellTemplate.SUMMON_OWNER_KEY));
    }
}
