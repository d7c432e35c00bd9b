/*
 * Places towers evenly around a circle centred on the aimed point, starting at a random angle,
 * each one snapped to the ground through groundSnap. The towerTick method then reschedules itself
 * every tick, drawing particle columns that grow until the countdown ends. Each tower then
 * resolves on its own. If any entities stand inside it horizontally, they share explosionDamage
 * times soakDamageMultiplier. Otherwise every entity within explosionRadius takes the full
 * explosionDamage. If the caster's m_6084_ check fails on any tick, nothing resolves.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Ground-targeted countdown towers around the aimed point. Standing in a tower
 * when it resolves soaks it, splitting its multiplied damage among everyone
 * soaking it; any tower left unsoaked explodes over a wider radius instead. */
public class SoakTowersSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard upper bound on the tower count; the param label embeds it so the shown cap matches.
     */
    private static final int MAX_TOWERS = 8;

    @Override public String id() { return "soak_towers"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Soak Towers"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:end_rod", "Tower Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.floatParam("range", 16.0f, "Max Placement Range"),
                ParamDef.intParam("towerCount", 3, "Towers (capped at " + MAX_TOWERS + ")"),
                ParamDef.floatParam("placementRadius", 5.0f,
                        "Distance of Towers From the Aimed Point"),
                ParamDef.floatParam("towerRadius", 1.5f, "Tower Radius"),
                ParamDef.intParam("countdownTicks", 80, "Countdown Before Towers Resolve (ticks)"),
                ParamDef.floatParam("explosionRadius", 8.0f, "Unsoaked Tower Explosion Radius"),
                ParamDef.floatParam("explosionDamage", 14.0f, "Unsoaked Tower Explosion Damage"),
                ParamDef.floatParam("soakDamageMultiplier", 2.0f,
                        "Soaked Damage Multiplier (split between soakers)")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:end_rod"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 16.0f));
        // Clamped into 1..MAX_TOWERS: 0 gives 1 tower and 12 gives 8.
        int count = Math.min(MAX_TOWERS, Math.max(1, values.getInt("towerCount", 3)));
        // A single tower sits on the aimed point itself, because a zero ring collapses every
        // offset to the centre.
        float ring = count == 1 ? 0.0f : values.getFloat("placementRadius", 5.0f);
        double offset = level.f_46441_.m_188500_() * Math.PI * 2; // so rotation varies per cast
        List<Vec3> towers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Even spacing: with count 3, towers sit 120 degrees apart starting from the random
            // offset.
            double angle = offset + Math.PI * 2 * i / count;
            towers.add(SpellMakerUtil.groundSnap(level, caster,
                    center.m_82520_(Math.cos(angle) * ring, 0, Math.sin(angle) * ring)));
        }
        int countdown = Math.max(1, values.getInt("countdownTicks", 80));
        towerTick(level, caster, values, towers, 0, countdown);
    }

    private void towerTick(ServerLevel level, LivingEntity caster, ParamValues values,
                           List<Vec3> towers, int age, int countdown) {
        if (!caster.m_6084_()) return;
        // Floored at 0.5 and re-read on every tick, including the resolving tick.
        float towerRadius = Math.max(0.5f, values.getFloat("towerRadius", 1.5f));
        // All towers resolve on the same tick, in list order, and the chain then stops.
        if (age >= countdown) {
            for (Vec3 tower : towers) {
                resolve(level, caster, values, tower, towerRadius);
            }
            return;
        }
        if (age % 3 == 0) {
            ParticleOptions particle = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("particle", "minecraft:end_rod"));
            // Tower height grows as the countdown advances, like a filling beacon.
            int layers = 1 + (int) (5f * age / countdown);
            // Layers grow from 1 to at most 5, never 6, because age stays below countdown. With
            // countdown 80, age 40 gives 3 layers and age 79 gives 5. Each layer is a 10-point
            // ring set 0.6 blocks higher.
            for (Vec3 tower : towers) {
                for (int layer = 0; layer < layers; layer++) {
                    SpellMakerUtil.spawnParticleRing(level, particle,
                            tower.m_82520_(0, layer * 0.6, 0), towerRadius, 10);
                }
            }
        }
        // The sound plays only at the first tower, every 20 ticks, with pitch rising from 1.0
        // toward 2.0 as age nears countdown.
        if (age % 20 == 0) {
            SpellMakerUtil.playSoundId(level, towers.get(0),
                    "minecraft:block.beacon.ambient", 1.0f, 1.0f + (float) age / countdown);
        }
        DelayedTaskScheduler.schedule(
                () -> towerTick(level, caster, values, towers, age + 1, countdown), 1);
    }

    private void resolve(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 tower, float towerRadius) {
        String school = values.getString("school", "irons_spellbooks:holy");
        float damage = values.getFloat("explosionDamage", 14.0f);
        // Soakers: anyone within the tower's radius horizontally.
        List<LivingEntity> soakers = new ArrayList<>();
        // The gather radius is wider than the tower. The horizontal x/z test below alone decides
        // who soaks, so height differences within the wider gather do not matter.
        for (LivingEntity e : SpellMakerUtil.gatherInRadius(level, tower, towerRadius + 1.5, caster)) {
            double dx = e.m_20185_() - tower.f_82479_;
            double dz = e.m_20189_() - tower.f_82481_;
            // With towerRadius 1.5 the limit is 2.25: dx 1, dz 1 gives 2 and soaks, while dx 1.2,
            // dz 1 gives 2.44 and does not.
            if (dx * dx + dz * dz <= towerRadius * towerRadius) soakers.add(e);
        }
        if (!soakers.isEmpty()) {
            // With the defaults, 14 × 2 = 28 is split: one soaker takes 28 and two take 14 each.
            float share = damage * values.getFloat("soakDamageMultiplier", 2.0f) / soakers.size();
            for (LivingEntity soaker : soakers) {
                SpellMakerUtil.applyDamage(level, caster, caster, soaker, share, school, values);
            }
            level.m_8767_(ParticleTypes.f_123747_,
                    tower.f_82479_, tower.f_82480_ + 1.0, tower.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            SpellMakerUtil.playSoundId(level, tower,
                    "minecraft:block.beacon.deactivate", 1.2f, 1.2f);
            // A soaked tower returns here, so the explosion below never runs for it.
            return;
        }
        // Unsoaked: explosion over the wider radius.
        float radius = values.getFloat("explosionRadius", 8.0f);
        // Every entity in the wider radius takes the full damage with no split. An entity inside
        // several unsoaked towers' radii is hit once per tower.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, tower, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
        level.m_8767_(ParticleTypes.f_123812_,
                tower.f_82479_, tower.f_82480_ + 0.5, tower.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:end_rod"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, tower.f_82479_, tower.f_82480_ + 1.0, tower.f_82481_, values, particle);
        }
        SpellMakerUtil.playSoundId(level, tower,
                "minecraft:entity.generic.explode", 2.0f, 0.8f);
    }
}
