/*
 * Lays a square cell grid at a ground-snapped target point and aligns it to whichever horizontal
 * axis dominates between caster and point. It carves one random path from the row on the caster's
 * side to the far row. Every cell off that path gets a warning and then a damaging impact. cast
 * computes the axes and the path, then walks every cell. Path cells are collected for showPath,
 * which reschedules itself every 5 ticks to mark them. All other cells go to telegraph, which
 * schedules repeated warning particles and finally impact through DelayedTaskScheduler.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Meteor maze grid mechanic. The ground becomes a cells×cells grid; doomed
 * cells show warning particles. A single meandering safe path is carved from
 * one edge to the opposite edge and can be marked with path particles.
 * Meteors then fall on every cell NOT on the path at its own staggered time,
 * leaving time to read the jagged path and run it.
 */
public class MeteorMazeSpellTemplate implements SpellMakerTemplate {

    /**
     * These bounds clamp gridSize in cast and also appear in the parameter's label.
     */
    private static final int MIN_GRID = 3;
    private static final int MAX_GRID = 15;

    @Override public String id() { return "meteor_maze"; }
    @Override public String displayName() { return "Meteor Maze"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:lava", "Meteor Impact Particle"),
                ParamDef.particleParam("warningParticle", "minecraft:flame", "Doomed Cell Warning Particle"),
                ParamDef.particleParam("pathParticle", "minecraft:end_rod", "Safe Path Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "School"),
                ParamDef.floatParam("range", 14.0f, "Max Placement Range"),
                ParamDef.intParam("gridSize", 9, "Grid Size in Cells (" + MIN_GRID + "-" + MAX_GRID + ")"),
                ParamDef.floatParam("cellSize", 2.0f, "Cell Size (blocks)"),
                ParamDef.intParam("warningTicks", 40, "Warning Time Before Impact (ticks)"),
                ParamDef.intParam("impactStaggerTicks", 10, "Random Spread of Impact Times (ticks)"),
                ParamDef.floatParam("meteorDamage", 12.0f, "Meteor Damage"),
                ParamDef.boolParam("showSafePath", true, "Mark the Safe Path"),
                ParamDef.boolParam("damageOverTime", false, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:lava"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 14.0f)));
        // Clamps the grid to between 3 and 15 cells per side and makes cells at least one block
        // wide.
        int n = Math.min(MAX_GRID, Math.max(MIN_GRID, values.getInt("gridSize", 9)));
        float cell = Math.max(1.0f, values.getFloat("cellSize", 2.0f));

        // Grid axes snapped to the cardinal direction from the caster to the center.
        Vec3 toCenter = center.m_82546_(caster.m_20182_());
        // Picks the axis with the larger horizontal component, so an offset of (5, 0, -2) gives
        // forward (1, 0, 0); ties go to the z axis, and the zero check stops signum returning 0
        // when the caster stands exactly on the centre, which yields (0, 0, 1).
        Vec3 forward = Math.abs(toCenter.f_82479_) > Math.abs(toCenter.f_82481_)
                ? new Vec3(Math.signum(toCenter.f_82479_ == 0 ? 1 : toCenter.f_82479_), 0, 0)
                : new Vec3(0, 0, Math.signum(toCenter.f_82481_ == 0 ? 1 : toCenter.f_82481_));
        // Rotates forward a quarter turn in the horizontal plane: (1, 0, 0) gives (0, 0, 1), and
        // (0, 0, 1) gives (-1, 0, 0).
        Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

        // Carve one jagged path from the first row to the last that steps
        // forward or sideways (never backward), so it's continuous.
        Set<Long> path = carvePath(level.f_46441_, n);

        int warning = Math.max(1, values.getInt("warningTicks", 40));
        int stagger = Math.max(0, values.getInt("impactStaggerTicks", 10));
        List<Vec3> pathCenters = new ArrayList<>();

        // u runs along forward, so row 0, where the path starts, lies on the caster's side of the
        // centre; v runs along side.
        for (int u = 0; u < n; u++) {
            for (int v = 0; v < n; v++) {
                // Offsets are centred on the target point, so with n 9 and cell 2, index 0 sits at
                // -8 and index 8 at +8.
                double fu = (u - (n - 1) / 2.0) * cell;
                double fv = (v - (n - 1) / 2.0) * cell;
                Vec3 cellCenter = SpellMakerUtil.groundSnap(level, caster,
                        center.m_82549_(forward.m_82490_(fu)).m_82549_(side.m_82490_(fv)));
                if (path.contains(key(u, v))) {
                    pathCenters.add(cellCenter);
                } else {
                    // Each doomed cell gets its own random extra delay drawn with bound stagger +
                    // 1, and no draw is made when stagger is 0.
                    int impactAt = warning + (stagger > 0 ? level.f_46441_.m_188503_(stagger + 1) : 0);
                    telegraph(level, caster, values, cellCenter, cell, impactAt);
                }
            }
        }

        if (values.getBoolean("showSafePath", true)) {
            // Path marking lasts warning + stagger ticks, which is the configured warning time
            // plus the full spread setting.
            showPath(level, caster, values, pathCenters, 0, warning + stagger);
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.blaze.shoot", 1.5f, 0.5f);
    }

    /**
     * Starts at a random column in row 0. A roll below 3 tries to step left and a roll below 6
     * tries to step right, and any other roll or blocked sideways move steps forward. Sideways
     * steps only enter unvisited cells, so a row allows at most n - 1 of them. The worst case is
     * therefore n(n - 1) steps, which the guard of 2n² never cuts short. The path ends with a
     * single cell in the last row.
     */
    private static Set<Long> carvePath(RandomSource random, int n) {
        Set<Long> path = new HashSet<>();
        int u = 0, v = random.m_188503_(n);
        path.add(key(u, v));
        int guard = n * n * 2;
        while (u < n - 1 && guard-- > 0) {
            int roll = random.m_188503_(10);
            int nv = v, nu = u;
            if (roll < 3 && v > 0 && !path.contains(key(u, v - 1))) nv = v - 1;   // sideways
            else if (roll < 6 && v < n - 1 && !path.contains(key(u, v + 1))) nv = v + 1;
            else nu = u + 1;                                                      // forward
            u = nu; v = nv;
            path.add(key(u, v));
        }
        return path;
    }

    /**
     * Puts u in the high 32 bits and v in the low 32 bits, and the mask keeps a negative v from
     * spilling into the high bits; for example, (2, 5) packs to 8589934597.
     */
    private static long key(int u, int v) { return ((long) u << 32) | (v & 0xffffffffL); }

    private void telegraph(ServerLevel level, LivingEntity caster, ParamValues values,
                           Vec3 cellCenter, float cell, int impactAt) {
        ParticleOptions warn = SpellMakerUtil.resolveParticle(values.getResourceLocation("warningParticle", "minecraft:flame"));
        // Warning bursts run every 6 ticks up to, but not including, impactAt, so an impact at 40
        // gets bursts at ticks 0, 6, and so on up to 36, which is 7 in all.
        for (int t = 0; t < impactAt; t += 6) {
            DelayedTaskScheduler.schedule(() -> {
                // The particle is resolved once when scheduling, and each burst is skipped if it
                // is null or the caster fails its check.
                if (warn != null && caster.m_6084_())
                    level.m_8767_(warn, cellCenter.f_82479_, cellCenter.f_82480_ + 0.1, cellCenter.f_82481_,
                            2, cell * 0.3, 0.02, cell * 0.3, 0.0);
            }, t);
        }
        DelayedTaskScheduler.schedule(() -> impact(level, caster, values, cellCenter, cell), impactAt);
    }

    private void impact(ServerLevel level, LivingEntity caster, ParamValues values,
                        Vec3 cellCenter, float cell) {
        if (!caster.m_6084_()) return;
        double half = cell / 2.0;
        AABB box = new AABB(cellCenter.f_82479_ - half, cellCenter.f_82480_ - 0.5, cellCenter.f_82481_ - half,
                cellCenter.f_82479_ + half, cellCenter.f_82480_ + 3.0, cellCenter.f_82481_ + half);
        float damage = values.getFloat("meteorDamage", 12.0f);
        String school = values.getString("school", "irons_spellbooks:fire");

        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                e -> e != caster && e.m_6084_())) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }
        level.m_8767_(ParticleTypes.f_123813_, cellCenter.f_82479_, cellCenter.f_82480_ + 0.5,
                cellCenter.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:lava"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, cellCenter.f_82479_, cellCenter.f_82480_ + 0.3,
                    cellCenter.f_82481_, values, particle);
        }
        // The explosion sound plays only when a draw with bound 4 returns 0, which keeps a full
        // grid of impacts from each making a sound.
        if (level.f_46441_.m_188503_(4) == 0)
            SpellMakerUtil.playSoundId(level, cellCenter, "minecraft:entity.generic.explode", 0.8f, 0.9f + level.f_46441_.m_188501_() * 0.3f);
    }

    private void showPath(ServerLevel level, LivingEntity caster, ParamValues values,
                          List<Vec3> pathCenters, int age, int duration) {
        // Each call marks the path once and schedules the next call 5 ticks later with age
        // increased by 5, so a duration of 50 gives 10 marks at ages 0 to 45.
        if (!caster.m_6084_() || age >= duration) return;
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("pathParticle", "minecraft:end_rod"));
        if (particle != null) {
            for (Vec3 p : pathCenters) {
                level.m_8767_(particle, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 1, 0.1, 0.0, 0.1, 0.0);
            }
        }
        DelayedTaskScheduler.schedule(() -> showPath(level, caster, values, pathCenters, age + 5, duration), 5);
    }
}
