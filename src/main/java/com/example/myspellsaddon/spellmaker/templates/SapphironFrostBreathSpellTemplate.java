/*
 * Walls the living entities found around the aimed point in temporary blocks, damages them and
 * applies a strong MobEffects.f_19597_ effect, then after a wind-up deals area damage around the
 * caster. Candidates are ordered ascending by m_20238_(aim), and at most five of them are
 * entombed. Every placed block is registered in one TemporaryBlocks instance, and its revertAll is
 * scheduled tombDurationTicks later. The windup method reschedules itself once per tick until
 * breathDelayTicks is reached and then calls breathe. The chain stops early if the caster's
 * m_6084_ check fails on any tick.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.TemporaryBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Encases the targets nearest the aimed point in temporary ice tombs (they
 * revert after the duration), then after a wind-up breathes a frost cloud that
 * damages and slows everything in range the caster has line of sight to. */
public class SapphironFrostBreathSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard upper bound on entombed targets, whatever tombCount says; the param label embeds it so
     * the shown cap matches this value.
     */
    private static final int MAX_TOMBS = 5;

    @Override public String id() { return "sapphiron_frost_breath"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Sapphiron's Frost Breath"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("tombBlockVisual", "minecraft:packed_ice", "Ice Tomb Block"),
                ParamDef.particleParam("particle", "minecraft:snowflake", "Frost Breath Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ice", "School"),
                ParamDef.floatParam("range", 16.0f, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 8.0f, "Radius Around the Aimed Point to Find Tomb Targets"),
                ParamDef.intParam("tombCount", 2, "Ice Tombs (capped at " + MAX_TOMBS + ")"),
                ParamDef.floatParam("tombDamage", 4.0f, "Damage When Entombed"),
                ParamDef.intParam("tombDurationTicks", 140, "Ice Tomb Duration (ticks)"),
                ParamDef.intParam("breathDelayTicks", 50, "Delay Before the Frost Breath (ticks)"),
                ParamDef.floatParam("breathRadius", 20.0f, "Frost Breath Radius"),
                ParamDef.floatParam("breathDamage", 24.0f, "Frost Breath Damage"),
                ParamDef.intParam("freezeTicks", 60, "Slow Applied by the Breath (ticks)")
        ));
        // Shared param groups are appended after the template-specific ones, so those come first
        // in the returned list.
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:snowflake"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the override reports that it handled the cast, nothing below runs: no tombs, no
        // revert task and no breath.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 16.0f));
        List<LivingEntity> near = SpellMakerUtil.gatherInRadius(level, aim, values.getFloat("searchRadius", 8.0f), caster);
        // Sorts in place, ascending by m_20238_(aim), so the loop takes entries from the front;
        // this requires the returned list to be mutable.
        near.sort(Comparator.comparingDouble(t -> t.m_20238_(aim)));
        // Clamped into 0..MAX_TOMBS: 9 becomes 5 and -2 becomes 0. With 0 the loop is skipped, but
        // the revert and the breath are still scheduled.
        int tombs = Math.min(MAX_TOMBS, Math.max(0, values.getInt("tombCount", 2)));
        // One TemporaryBlocks instance collects every tomb block of this cast, so a single
        // revertAll call undoes them all together.
        TemporaryBlocks ice = new TemporaryBlocks(level);
        BlockState state = resolveState(values);
        String school = values.getString("school", "irons_spellbooks:ice");
        // Builds no more tombs than there are found targets: with tombs 2 and only one entity
        // nearby, one tomb is built.
        for (int i = 0; i < Math.min(tombs, near.size()); i++) {
            LivingEntity target = near.get(i);
            entomb(ice, target, state);
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("tombDamage", 4.0f), school, values);
            // Amplifier 5, both flags false, and it lasts exactly as long as the tomb before it
            // reverts.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    values.getInt("tombDurationTicks", 140), 5, false, false));
        }
        SpellMakerUtil.playSoundId(level, aim, "minecraft:block.glass.place", 1.5f, 0.6f);
        // The delay is floored at 1 tick, so a zero or negative tombDurationTicks still schedules
        // the revert for the next run.
        DelayedTaskScheduler.schedule(ice::revertAll,
                Math.max(1, values.getInt("tombDurationTicks", 140)));
        int delay = Math.max(1, values.getInt("breathDelayTicks", 50));
        // The wind-up starts at age 0 and counts up to delay; with the default 50, the breath
        // fires on the 51st call, about 50 ticks after the cast.
        windup(level, caster, values, 0, delay);
    }

    /** Encase the target's body in a 3x3 column with a hollow interior. */
    private static void entomb(TemporaryBlocks ice, LivingEntity target, BlockState state) {
        // Height is the ceiling of m_20206_, floored at 2: 1.8 gives 2 wall layers and 2.9 gives
        // 3. The cap sits at that same offset above the feet block.
        BlockPos feet = target.m_20183_();
        int height = Math.max(2, (int) Math.ceil(target.m_20206_()));
        for (int dy = 0; dy < height; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue; // leave them standing inside
                    ice.place(feet.m_7918_(dx, dy, dz), state);
                }
            }
        }
        // Cap the top.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The cap covers all nine positions, including the centre, directly above the
                // hollow column.
                ice.place(feet.m_7918_(dx, height, dz), state);
            }
        }
    }

    /**
     * Runs once per tick by rescheduling itself with age + 1. The caster check comes first, so if
     * the check fails the chain simply ends and the breath never fires.
     */
    private void windup(ServerLevel level, LivingEntity caster, ParamValues values,
                        int age, int delay) {
        if (!caster.m_6084_()) return;
        if (age >= delay) {
            breathe(level, caster, values);
            return;
        }
        // A growl plays every 10 ticks, at ages 0, 10, 20 and so on.
        if (age % 10 == 0) {
            SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                    "minecraft:entity.ender_dragon.growl", 0.8f, 1.3f);
        }
        // The particle is resolved again on every tick. A null result only skips the eye-level
        // puffs and does not stop the chain.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:snowflake"));
        if (particle != null && age % 2 == 0) {
            Vec3 eye = caster.m_146892_();
            level.m_8767_(particle, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    6, 1.5, 1.0, 1.5, -0.05);
        }
        DelayedTaskScheduler.schedule(
                () -> windup(level, caster, values, age + 1, delay), 1);
    }

    /**
     * Centred on the caster's position when the wind-up ends, not on the earlier aimed point, so
     * the breath can reach entities that were never entombed.
     */
    private void breathe(ServerLevel level, LivingEntity caster, ParamValues values) {
        float radius = values.getFloat("breathRadius", 20.0f);
        float damage = values.getFloat("breathDamage", 24.0f);
        int freeze = Math.max(0, values.getInt("freezeTicks", 60));
        String school = values.getString("school", "irons_spellbooks:ice");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:snowflake"));
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(
                level, caster.m_20182_(), radius, caster)) {
            // Targets failing the caster's m_142582_ check are skipped entirely: no damage, no
            // effect and no particles.
            if (!caster.m_142582_(target)) continue;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            // freezeTicks is clamped at 0, and 0 disables both the effect and the m_146917_ call.
            if (freeze > 0) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                        freeze, 3, false, true));
                // Takes the larger of the target's current m_146888_ value and freeze, so an
                // existing higher value is kept.
                target.m_146917_(Math.max(target.m_146888_(), freeze));
            }
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, target.m_20185_(), target.m_20186_() + 1.0,
                        target.m_20189_(), values, particle);
            }
        }
        if (particle != null) {
            // 60 particles at uniformly random angles and at a distance drawn uniformly from 0 to
            // radius, one block above the caster's feet.
            for (int i = 0; i < 60; i++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double dist = level.f_46441_.m_188500_() * radius;
                level.m_8767_(particle,
                        caster.m_20185_() + Math.cos(angle) * dist, caster.m_20186_() + 1.0,
                        caster.m_20189_() + Math.sin(angle) * dist, 1, 0.2, 0.2, 0.2, 0.02);
            }
        }
        SpellMakerUtil.playSoundId(level, caster.m_20182_(),
                "minecraft:entity.ender_dragon.shoot", 2.0f, 0.6f);
    }

    /**
     * Maps the configured item to a block through Block.m_49814_. If that yields Blocks.f_50016_,
     * Blocks.f_50354_ is used instead, and the block's m_49966_ state is returned.
     */
    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(
                values.getResourceLocation("tombBlockVisual", "minecraft:packed_ice"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50354_;
        return block.m_49966_();
    }
}
