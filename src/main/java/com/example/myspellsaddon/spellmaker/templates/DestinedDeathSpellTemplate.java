/*
 * Sweeps a cone in front of the caster and attaches stacking max-health cuts to each entity it
 * hits. cast filters gatherInRadius results by horizontal angle, damages those inside the cone,
 * calls addStack for each, then draws the cone as particle rays. addStack keeps up to five cuts
 * per target as attribute modifiers, one per fixed UUID slot, and records each slot's expiry tick
 * in the target's persistent data under DATA_KEY. Each stack schedules its own removal task, which
 * removes the modifier only if that slot's stored expiry has not been pushed later by a newer
 * stack.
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
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Destined Death: a wide sweeping strike in front of the caster that also shears max
 * health. Each hit adds a stack that cuts the target's maximum health; every stack
 * has its own slot and its own timer, so old stacks expire independently.
 */
public class DestinedDeathSpellTemplate implements SpellMakerTemplate {

    /**
     * Name of the persistent-data compound that holds one expires entry per slot, keyed expires0
     * through expires4.
     */
    private static final String DATA_KEY = "myspellsaddon:destinedDeath";

    /** Modifier ids for the independent stack slots. */
    private static final UUID[] STACK_IDS = {
            UUID.fromString("6f1d2a7e-3b7c-4b8e-9d51-1a2b3c4d5e01"),
            UUID.fromString("6f1d2a7e-3b7c-4b8e-9d51-1a2b3c4d5e02"),
            UUID.fromString("6f1d2a7e-3b7c-4b8e-9d51-1a2b3c4d5e03"),
            UUID.fromString("6f1d2a7e-3b7c-4b8e-9d51-1a2b3c4d5e04"),
            UUID.fromString("6f1d2a7e-3b7c-4b8e-9d51-1a2b3c4d5e05")
    };

    @Override
    public String id() {
        return "destined_death";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BOSS;
    }

    @Override
    public String displayName() {
        return "Destined Death";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul_fire_flame", "Sweep Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("sweepRange", 6.0f, "Sweep Range"),
                ParamDef.floatParam("sweepAngleDegrees", 140f, "Sweep Width (degrees)"),
                ParamDef.floatParam("damage", 8.0f, "Sweep Damage"),
                ParamDef.floatParam("maxHealthReductionPercent", 15f, "Max Health Cut Per Stack (%)"),
                ParamDef.intParam("maxStacks", 3, "Max Stacks (1-" + STACK_IDS.length + ")"),
                ParamDef.intParam("durationTicks", 400, "Each Stack's Duration (ticks)")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul_fire_flame"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        float range = values.getFloat("sweepRange", 6.0f);
        // Half the sweep width expressed as a cosine: 140 degrees gives cos 70 ≈ 0.342. A target
        // whose horizontal direction has a smaller dot product with look lies outside the cone.
        double cosHalf = Math.cos(Math.toRadians(values.getFloat("sweepAngleDegrees", 140f) / 2.0));
        Vec3 origin = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        Vec3 look = new Vec3(caster.m_20154_().f_82479_, 0, caster.m_20154_().f_82481_);
        // A caster with no horizontal heading falls back to +Z, which keeps the normalisation away
        // from a zero vector.
        look = look.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : look.m_82541_();
        String school = values.getString("school", "irons_spellbooks:eldritch");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, origin, range, caster)) {
            Vec3 to = new Vec3(target.m_20185_() - origin.f_82479_, 0, target.m_20189_() - origin.f_82481_);
            // Targets almost exactly above or below the origin have no horizontal direction, so
            // they skip the angle test and are always hit if gathered.
            if (to.m_82556_() > 1e-4 && look.m_82526_(to.m_82541_()) < cosHalf) continue;
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("damage", 8.0f), school, values);
            addStack(level, values, target);
        }
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:soul_fire_flame"));
        if (particle != null) {
            // half converts the cosine back to the half-angle in radians, so the rays span the
            // same cone that was filtered, centred on the look heading.
            double half = Math.acos(cosHalf);
            double base = Math.atan2(look.f_82481_, look.f_82479_);
            // Draws 17 rays from edge to edge. With range 6 each ray gets points at 1.5, 3, 4.5
            // and 6, for 68 particles in total.
            for (int i = 0; i <= 16; i++) {
                double a = base - half + (2 * half * i / 16.0);
                for (double r = 1.5; r <= range; r += 1.5) {
                    level.m_8767_(particle, origin.f_82479_ + Math.cos(a) * r, origin.f_82480_,
                            origin.f_82481_ + Math.sin(a) * r, 1, 0, 0.05, 0, 0);
                }
            }
        }
        SpellMakerUtil.playSoundId(level, origin,
                "minecraft:entity.wither.shoot", 1.0f, 0.6f);
    }

    /** Adds a stack to the first free (or soonest-expiring) stack slot. */
    private void addStack(ServerLevel level, ParamValues values, LivingEntity target) {
        AttributeInstance maxHealth = target.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) return;
        // Clamped to between 1 and STACK_IDS.length, so a setting of 9 becomes 5.
        int maxStacks = Math.min(STACK_IDS.length, Math.max(1, values.getInt("maxStacks", 3)));
        int duration = Math.max(1, values.getInt("durationTicks", 400));
        CompoundTag data = target.getPersistentData().m_128469_(DATA_KEY);
        long now = level.m_46467_();

        // Find an empty slot, or the one closest to expiring.
        int slot = -1;
        long earliest = Long.MAX_VALUE;
        int earliestSlot = 0;
        // The loop breaks at the first slot with no modifier, so expiries after it are never read.
        // Only when all maxStacks slots are filled does earliestSlot decide.
        for (int i = 0; i < maxStacks; i++) {
            if (maxHealth.m_22111_(STACK_IDS[i]) == null) {
                slot = i;
                break;
            }
            long expires = data.m_128454_("expires" + i);
            if (expires < earliest) {
                earliest = expires;
                earliestSlot = i;
            }
        }
        if (slot < 0) {
            slot = earliestSlot;
            // The old modifier must be removed first, because the new one reuses the same slot
            // UUID.
            maxHealth.m_22120_(STACK_IDS[slot]);
        }

        // Each MULTIPLY_TOTAL modifier multiplies by 1 + amount, so three 15% stacks leave 0.85³ ≈
        // 61% of max health. The 0.9 cap keeps every factor at 0.1 or more.
        double cut = -Math.min(0.9, values.getFloat("maxHealthReductionPercent", 15f) / 100.0);
        maxHealth.m_22118_(new AttributeModifier(STACK_IDS[slot],
                "Destined Death", cut, AttributeModifier.Operation.MULTIPLY_TOTAL));
        // Current health is lowered to the reduced maximum whenever it now exceeds it.
        if (target.m_21223_() > target.m_21233_()) {
            target.m_21153_(target.m_21233_());
        }

        long expires = now + duration;
        data.m_128356_("expires" + slot, expires);
        // Stored back under DATA_KEY so the new expiry for this slot persists on the target.
        target.getPersistentData().m_128365_(DATA_KEY, data);

        final int stackSlot = slot;
        DelayedTaskScheduler.schedule(() -> {
            CompoundTag current = target.getPersistentData().m_128469_(DATA_KEY);
            // If a newer stack reused this slot, its later expiry fails this test, so the older
            // timer leaves the fresh modifier in place.
            if (current.m_128454_("expires" + stackSlot) <= level.m_46467_()) {
                AttributeInstance attr = target.m_21051_(Attributes.f_22276_);
                if (attr != null) attr.m_22120_(STACK_IDS[stackSlot]);
            }
        }, duration);
    }
}
