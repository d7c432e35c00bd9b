/*
 * Casts a boss-style area spell in two phases. First, one slam damages and knocks back every
 * living thing gathered in a zone around a ground-snapped target point. Then a per-tick loop
 * reschedules itself to keep the zone alive: it draws the boundary and at set intervals picks
 * random spots inside the zone for boulders. Each boulder shows warning rings and then becomes a
 * falling block, and its landing callback deals impact damage and may raise a golem ally. All
 * ticks and rocks from one cast share the same parameters, center and golem list through lambda
 * captures, so the golem cap counts across the whole zone. The loop ends at its duration or when
 * the caster check fails, and a rock whose drop time comes after that check fails is never
 * dropped.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.entity.ai.FallingBlockLandingTracker;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Minotaur's Dead Zone. Targets an area; an initial slam hurts everything inside, then for a long
 * duration randomly-placed boulders telegraph with a warning particle ring and crash down, sometimes
 * raising a golem ally from the rubble.
 */
public class MinotaurDeadZoneSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() { return "minotaur_dead_zone"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.BOSS; }

    @Override
    public String displayName() { return "Minotaur's Dead Zone"; }

    @Override
    public List<ParamDef> params() {
        // The same defaults are repeated as fallbacks in the getter calls below, so changing a
        // default means updating both places.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("rockBlockVisual", "minecraft:cobblestone", "Falling Rock Block Visual"),
                ParamDef.particleParam("particle", "minecraft:campfire_cosy_smoke", "Zone Boundary Particle"),
                ParamDef.particleParam("warningParticle", "minecraft:large_smoke", "Rock Warning Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 14f, "Max Placement Range"),
                ParamDef.floatParam("zoneRadius", 4f, "Dead Zone Radius"),
                ParamDef.floatParam("slamDamage", 8f, "Initial Slam Damage"),
                ParamDef.floatParam("slamKnockback", 0.9f, "Initial Slam Knockback"),
                ParamDef.intParam("zoneDurationTicks", 700, "Dead Zone Duration (ticks, 700 = 35s)"),
                ParamDef.intParam("rockIntervalTicks", 12, "Ticks Between Rock Waves"),
                ParamDef.intParam("rocksPerWave", 2, "Rocks Per Wave"),
                ParamDef.intParam("rockWarningTicks", 12, "Warning Time Before Each Rock Drops (ticks)"),
                ParamDef.intParam("rockFallHeight", 10, "Rock Drop Height (blocks)"),
                ParamDef.floatParam("rockDamage", 10f, "Rock Impact Damage"),
                ParamDef.floatParam("rockImpactRadius", 1.6f, "Rock Impact Radius"),
                ParamDef.floatParam("golemChance", 0.15f, "Golem Spawn Chance Per Rock (0-1)"),
                ParamDef.intParam("maxGolems", 3, "Max Golems Alive From One Zone"),
                new ParamDef("golemEntity", ParamType.ENTITY, "minecraft:iron_golem", "Golem Entity"),
                ParamDef.intParam("golemDurationSeconds", 20, "Golem Lifetime (seconds)"),
                ParamDef.floatParam("golemMeleeDamage", 6f, "Golem Melee Damage"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:campfire_cosy_smoke"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When a bound spell override handles the cast, no slam or zone is created.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        // The zone center is the targeted point within range, snapped to the ground, and it stays
        // fixed for the whole zone.
        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 14f)));
        // Clamped to at least 1 block so the ring, rock placement and particle spread never work
        // with a zero or negative radius.
        float radius = Math.max(1f, v.getFloat("zoneRadius", 4f));
        String school = v.getString("school", "irons_spellbooks:evocation");

        // Initial slam over the whole zone
        float slamDamage = v.getFloat("slamDamage", 8f);
        float slamKb = v.getFloat("slamKnockback", 0.9f);
        // Each target is damaged, then pushed away from the center with a fixed 0.35 vertical
        // component; slamKnockback scales only the horizontal part.
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, slamDamage, school, v);
            Vec3 from = target.m_20182_().m_82546_(center);
            // A target almost exactly on the center (offset measure under 1.0E-4) has no usable
            // direction, so it is pushed along +Z. Otherwise the vertical part is dropped before
            // normalizing, which keeps the push flat.
            from = from.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1)
                    : new Vec3(from.f_82479_, 0, from.f_82481_).m_82541_();
            target.f_19864_ = true;
            target.m_5997_(from.f_82479_ * slamKb, 0.35, from.f_82481_ * slamKb);
        }
        // Spread is 0.4 of the radius on both horizontal axes, e.g. 1.6 blocks for the default
        // radius 4.
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, 6,
                radius * 0.4, 0.2, radius * 0.4, 0.0);
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.generic.explode", 1.2f, 0.6f);

        // At least one tick; the default 700 ticks gives a 35 second zone.
        int duration = Math.max(1, v.getInt("zoneDurationTicks", 700));
        // A single list shared by every later tick, rock and impact of this cast, so maxGolems
        // limits golems per zone, not per rock.
        List<Entity> golems = new ArrayList<>();
        // Starts synchronously at age 0, so the first ring and the first wave of rocks happen on
        // the cast tick.
        zoneTick(level, caster, v, center, radius, 0, duration, golems);
    }

    /** One tick of the lingering dead zone. */
    private void zoneTick(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center,
                          float radius, int age, int duration, List<Entity> golems) {
        // Returning without rescheduling ends the whole loop; rocks that were already telegraphed
        // still run their own delayed steps.
        if (!caster.m_6084_() || age >= duration) return;

        // faint boundary ring
        if (age % 5 == 0) {
            // The ring is drawn every 5 ticks (ages 0, 5, 10 ...) with 6 particles per block of
            // radius and never fewer than 12, e.g. 24 for radius 4.
            ParticleOptions ring = SpellMakerUtil.resolveParticle(
                    v.getResourceLocation("particle", "minecraft:campfire_cosy_smoke"));
            SpellMakerUtil.spawnParticleRing(level, ring, center, radius,
                    Math.max(12, (int) (radius * 6)));
        }

        // With interval 12 and duration 700, waves come at ages 0, 12, ..., 696, which is 59 waves
        // or 118 rocks at the default two per wave.
        int interval = Math.max(1, v.getInt("rockIntervalTicks", 12));
        if (age % interval == 0) {
            int perWave = Math.max(1, v.getInt("rocksPerWave", 2));
            for (int i = 0; i < perWave; i++) {
                // The angle covers the full circle; taking the square root of the random distance
                // factor shifts spots outward so they spread over the disc instead of crowding the
                // center.
                double ang = level.f_46441_.m_188500_() * Math.PI * 2;
                double dist = Math.sqrt(level.f_46441_.m_188500_()) * radius;
                // Each spot is ground-snapped on its own, so on uneven terrain rocks land at their
                // own heights rather than at the center's height.
                Vec3 spot = SpellMakerUtil.groundSnap(level, caster,
                        center.m_82520_(Math.cos(ang) * dist, 0, Math.sin(ang) * dist));
                telegraphRock(level, caster, v, spot, golems);
            }
        }
        // The next age is scheduled one tick later; all state travels in the lambda, so nothing is
        // stored on the template instance.
        DelayedTaskScheduler.schedule(() -> zoneTick(level, caster, v, center, radius, age + 1, duration, golems), 1);
    }

    /** Telegraphs a boulder at a spot: a warning particle ring during the warning, then it drops and lands. */
    private void telegraphRock(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 spot,
                               List<Entity> golems) {
        // Negative warning times are treated as zero.
        int warning = Math.max(0, v.getInt("rockWarningTicks", 12));
        ParticleOptions warn = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("warningParticle", "minecraft:large_smoke"));
        float impactRadius = v.getFloat("rockImpactRadius", 1.6f);
        // Rings repeat every 4 ticks within the warning: with 12 ticks they show at 0, 4 and 8,
        // and with 0 ticks none are shown.
        for (int t = 0; t < warning; t += 4) {
            DelayedTaskScheduler.schedule(() ->
                    SpellMakerUtil.spawnParticleRing(level, warn, spot, impactRadius, 10), t);
        }
        // The drop is at least 1 tick away, so even with no warning it happens after this tick;
        // with a 12-tick warning it follows the last ring by 4 ticks.
        DelayedTaskScheduler.schedule(() -> dropRock(level, caster, v, spot, golems), Math.max(1, warning));
    }

    /** Drops an actual falling-block rock to the ground, then resolves the impact on landing. */
    private void dropRock(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 spot,
                          List<Entity> golems) {
        // If the caster fails the check by drop time, this rock is skipped entirely, with no
        // impact.
        if (!caster.m_6084_()) return;
        // At least 3, so the scan below always tests at least one position, matching its lower
        // bound.
        int height = Math.max(3, v.getInt("rockFallHeight", 10));

        // Highest air block between `height` and 3 blocks above the spot.
        BlockPos dropPos = null;
        // Scanning from the top down makes the first open position found the highest one, which
        // gives the longest fall.
        for (int h = height; h >= 3; h--) {
            BlockPos candidate = BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ + h, spot.f_82481_);
            if (level.m_8055_(candidate).m_60795_()) {
                dropPos = candidate;
                break;
            }
        }
        if (dropPos == null) {
            // No headroom (e.g. enclosed) — just resolve the impact as a ground hit.
            impact(level, caster, v, spot, golems);
            return;
        }

        FallingBlockEntity rock = SpellMakerUtil.spawnDespawningFallingBlock(
                level, dropPos, resolveState(v), 0f, 0);
        // The callback reads the rock's location when it runs, not when it is registered, so the
        // impact is centered where the rock actually came down.
        FallingBlockLandingTracker.register(rock,
                () -> impact(level, caster, v, rock.m_20182_(), golems));
    }

    /** Impact damage, a burst, and a chance to spawn a golem ally — runs when the rock lands. */
    private void impact(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 pos,
                        List<Entity> golems) {
        float damage = v.getFloat("rockDamage", 10f);
        float impactRadius = v.getFloat("rockImpactRadius", 1.6f);
        String school = v.getString("school", "irons_spellbooks:evocation");

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, pos, impactRadius, caster)) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, v);
        }
        ParticleOptions burst = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:campfire_cosy_smoke"));
        // The burst reuses the zone boundary particle and is skipped when that particle cannot be
        // resolved.
        if (burst != null) {
            SpellMakerUtil.sendParticleBurst(level, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, v, burst);
        }
        SpellMakerUtil.playSoundId(level, pos, "minecraft:block.stone.break", 1.0f, 0.7f);

        // Golem ally chance
        golems.removeIf(e -> !e.m_6084_());
        // A maxGolems of 0 or less disables golems; the random roll is only made while the count
        // is under the cap.
        int maxGolems = Math.max(0, v.getInt("maxGolems", 3));
        if (golems.size() < maxGolems && level.f_46441_.m_188501_() < v.getFloat("golemChance", 0.15f)) {
            Entity golem = spawnGolem(level, caster, v, pos);
            // A failed spawn returns null and takes no slot.
            if (golem != null) golems.add(golem);
        }
    }

    /** Summons the configured golem entity as a caster ally. Returns the spawned entity, if any. */
    private Entity spawnGolem(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 pos) {
        // Lifetime, melee damage and school come from params; the spawn particles show only when
        // an entity is returned.
        Entity golem = SummonSpellTemplate.spawnAlly(level, caster,
                v.getResourceLocation("golemEntity", "minecraft:iron_golem"), pos,
                v.getInt("golemDurationSeconds", 20), v.getFloat("golemMeleeDamage", 6f),
                v.getString("school", "irons_spellbooks:evocation"));
        if (golem != null) {
            level.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.5, 0.6, 0.5,
                    0.02);
        }
        return golem;
    }

    /** The falling rock's appearance, from the rockBlockVisual item param. */
    private static BlockState resolveState(ParamValues v) {
        // The item is mapped to its block; when that lookup gives Blocks.f_50016_, Blocks.f_50652_
        // is used instead so the rock has a block to show.
        Item item = SpellMakerUtil.resolveItem(v.getResourceLocation("rockBlockVisual", "minecraft:cobblestone"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50652_;
        return block.m_49966_();
    }
}
