/*
 * Makes the caster leap, then runs a sequence of flurries. Each flurry is a row of area slashes
 * around the caster, and a lunge toward the nearest enemy comes before every flurry after the
 * first. cast works out the whole timeline at once and schedules every startBurst and slash call
 * on DelayedTaskScheduler up front. Those callbacks share only the caster and the ParamValues, and
 * each one rechecks m_6084_ on the caster. A MobEffectInstance long enough to cover the whole
 * timeline is applied before the leap.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class WaterfowlDanceSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "waterfowl_dance";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BOSS;
    }

    @Override
    public String displayName() {
        return "Waterfowl Dance";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:sweep_attack", "Slash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("leapStrength", 0.9f, "Opening Leap Strength"),
                ParamDef.intParam("bursts", 3, "Flurries"),
                ParamDef.intParam("slashesPerBurst", 6, "Slashes Per Flurry"),
                ParamDef.intParam("slashIntervalTicks", 2, "Ticks Between Slashes"),
                ParamDef.intParam("burstGapTicks", 10, "Ticks Between Flurries"),
                ParamDef.floatParam("slashRadius", 4f, "Slash Radius"),
                ParamDef.floatParam("slashDamage", 3f, "Damage Per Slash"),
                ParamDef.floatParam("lungeStrength", 1.1f, "Lunge Toward Nearest Enemy Between Flurries"),
                ParamDef.floatParam("lungeSearchRadius", 10f, "Lunge Search Radius"),
                ParamDef.boolParam("damageOverTime", true, "Damage Over Time (Bleed)"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        ));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:sweep_attack"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // At least one burst and one slash are always scheduled, with at least 1 tick between
        // slashes. The gap between flurries may be 0.
        int bursts = Math.max(1, values.getInt("bursts", 3));
        int slashes = Math.max(1, values.getInt("slashesPerBurst", 6));
        int slashInterval = Math.max(1, values.getInt("slashIntervalTicks", 2));
        int gap = Math.max(0, values.getInt("burstGapTicks", 10));

        // The effect covers every flurry plus 20 extra ticks. With the defaults this is 3 * (6 * 2
        // + 10) + 20 = 86 ticks, while the last slash lands at tick 63.
        int totalTicks = bursts * (slashes * slashInterval + gap) + 20;
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19591_, totalTicks, 0, false, false, false));

        // Only the vertical velocity is replaced by leapStrength; the current horizontal velocity
        // is kept.
        caster.m_20334_(caster.m_20184_().f_82479_, values.getFloat("leapStrength", 0.9f),
                caster.m_20184_().f_82481_);
        caster.f_19864_ = true;
        level.m_8767_(ParticleTypes.f_123796_, caster.m_20185_(), caster.m_20186_(),
                caster.m_20189_(), 12, 0.4, 0.1, 0.4, 0.05);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                "minecraft:entity.player.attack.sweep", 1.0f, 0.6f);

        // Each flurry starts at delay, and its slashes fall at delay + 1 + s * slashInterval. With
        // the defaults, flurry 0 starts at tick 8 with slashes at ticks 9 through 19. The next
        // flurries start at ticks 30 and 52.
        int delay = 8;
        for (int burst = 0; burst < bursts; burst++) {
            final int burstIndex = burst;
            DelayedTaskScheduler.schedule(() -> startBurst(level, caster, values, burstIndex), delay);
            for (int s = 0; s < slashes; s++) {
                DelayedTaskScheduler.schedule(() -> slash(level, caster, values), delay + 1 + s * slashInterval);
            }
            delay += slashes * slashInterval + gap;
        }
    }

    private void startBurst(ServerLevel level, LivingEntity caster, ParamValues values, int burstIndex) {
        // Flurry 0 never lunges; only the later flurries move the caster toward an enemy.
        if (!caster.m_6084_() || burstIndex == 0) {
            return;
        }

        LivingEntity nearest = SpellMakerUtil.findNearestLiving(level, caster.m_20182_(),
                values.getFloat("lungeSearchRadius", 10f), caster);
        if (nearest == null) {
            return;
        }

        Vec3 toward = nearest.m_20182_().m_82546_(caster.m_20182_());
        Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_);
        // If the horizontal offset's m_82556_ is under 1.0E-4, for example with the enemy straight
        // above or below, the lunge is skipped instead of normalizing it.
        if (flat.m_82556_() < 1.0E-4) {
            return;
        }

        // The lunge replaces the caster's whole velocity: lungeStrength along the flat direction,
        // with a fixed 0.35 upward.
        Vec3 lunge = flat.m_82541_().m_82490_(values.getFloat("lungeStrength", 1.1f));
        caster.m_20334_(lunge.f_82479_, 0.35, lunge.f_82481_);
        caster.f_19864_ = true;
    }

    private void slash(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (!caster.m_6084_()) {
            return;
        }

        float radius = values.getFloat("slashRadius", 4f);
        float damage = values.getFloat("slashDamage", 3f);
        String school = values.getString("school", "irons_spellbooks:blood");

        // Slashes are centred at half the caster's m_20206_ above its position. Every living
        // entity within the radius, except the caster, is hit on every slash.
        Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0);
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            target.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:sweep_attack"));
        if (particle != null) {
            // The particle burst lands at a random angle on a circle of 0.6 × radius around the
            // centre, for example 2.4 blocks when the radius is 4. The sound pitch varies randomly
            // between 1.3 and 1.7.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double r = radius * 0.6;
            SpellMakerUtil.sendParticleBurst(level, center.f_82479_ + Math.cos(angle) * r,
                    center.f_82480_, center.f_82481_ + Math.sin(angle) * r, values, particle);
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.player.attack.sweep",
                0.6f, 1.3f + level.f_46441_.m_188501_() * 0.4f);

        caster.f_19789_ = 0.0f;
    }
}
