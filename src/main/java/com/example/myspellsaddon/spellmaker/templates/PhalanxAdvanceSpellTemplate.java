/*
 * Casts a movement spell that drives the caster forward horizontally for a fixed number of ticks,
 * while a temporary block wall is kept in front of them. Each tick reapplies the velocity,
 * recomputes the wall's column positions and syncs a TemporaryBlocks set to them. On interval
 * ticks it also damages and pushes the entities swept along the wall's line. The same
 * TemporaryBlocks and everHit set are threaded through every scheduled tick, and the wall is
 * reverted when the duration ends or the caster check fails.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PhalanxAdvanceSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound on wallWidthPoints. The column loop is inclusive, so at most 9 columns are
     * placed.
     */
    private static final int MAX_WALL_POINTS = 8;
    /**
     * Extra gap beyond one tick of travel, so the wall centre is never closer than advanceSpeed +
     * 2 blocks ahead.
     */
    private static final float MIN_WALL_CLEARANCE = 2.0f;

    @Override public String id() { return "phalanx_advance"; }
    @Override public TemplateCategory category() { return TemplateCategory.MOVEMENT; }
    @Override public String displayName() { return "Phalanx Advance"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:iron_block", "Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("advanceSpeed", 0.4f, "Forward Advance Speed (blocks/tick)"),
                ParamDef.intParam("advanceDurationTicks", 40, "Total Advance Duration (ticks)"),
                ParamDef.floatParam("spawnDistanceAhead", 2.0f, "Distance the Wall Stays Ahead of the Caster"),
                ParamDef.floatParam("wallWidth", 3f, "Wall Width"),
                ParamDef.intParam("wallWidthPoints", 4, "Columns Across the Wall's Width (capped at " + MAX_WALL_POINTS + ")"),
                ParamDef.intParam("wallHeight", 2, "Wall Column Height"),
                ParamDef.floatParam("collisionThickness", 1.3f, "Wall Contact Sweep Thickness"),
                ParamDef.intParam("tickInterval", 3, "Ticks Between Each Damage Check"),
                ParamDef.floatParam("damagePerTick", 4f, "Damage Per Check"),
                ParamDef.floatParam("knockbackStrength", 0.6f, "Knockback Strength")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 flatForward = new Vec3(caster.m_20154_().f_82479_, 0, caster.m_20154_().f_82481_);
        // A flattened direction whose value falls below 1e-4 is replaced by +z, so the advance
        // always has a direction.
        flatForward = flatForward.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : flatForward.m_82541_();

        float advanceSpeed = v.getFloat("advanceSpeed", 0.4f);
        // Only the horizontal velocity is replaced, so gravity and jumps keep working. The same
        // velocity is reapplied every tick, each time marked so it is sent to the caster's client.
        caster.m_20334_(flatForward.f_82479_ * advanceSpeed, caster.m_20184_().f_82480_, flatForward.f_82481_ * advanceSpeed);
        caster.f_19864_ = true;

        int advanceDuration = Math.max(1, v.getInt("advanceDurationTicks", 40));
        // The first advanceTick runs on the cast tick at age 0, so the wall appears immediately.
        // The new TemporaryBlocks holds every block this cast places.
        advanceTick(level, caster, v, flatForward, 0, advanceDuration, new TemporaryBlocks(level), new HashSet<>());
    }

    private void advanceTick(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 forward,
                             int age, int advanceDuration, TemporaryBlocks wall, Set<LivingEntity> everHit) {
        // This is the only branch that stops scheduling, so the wall is always reverted when the
        // advance ends for either reason.
        if (!caster.m_6084_() || age >= advanceDuration) {
            wall.revertAll();
            return;
        }

        float advanceSpeed = v.getFloat("advanceSpeed", 0.4f);
        caster.m_20334_(forward.f_82479_ * advanceSpeed, caster.m_20184_().f_82480_, forward.f_82481_ * advanceSpeed);
        caster.f_19864_ = true;

        // With the defaults of 0.4 speed and a 2.0 distance, max(2.0, 2.4) puts the wall centre
        // 2.4 blocks ahead. A larger advanceSpeed pushes the wall further out even if
        // spawnDistanceAhead is smaller.
        float spawnDistanceAhead = Math.max(v.getFloat("spawnDistanceAhead", 2.0f), advanceSpeed + MIN_WALL_CLEARANCE);
        Vec3 wallCenter = caster.m_20182_().m_82549_(forward.m_82490_(spawnDistanceAhead));
        // Horizontal direction perpendicular to the advance
        Vec3 wallDir = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        float wallWidth = v.getFloat("wallWidth", 3f);
        // The wall's ends lie wallWidth / 2 on either side of the centre along wallDir; the
        // default width of 3 spans 1.5 each way.
        Vec3 wallStart = wallCenter.m_82546_(wallDir.m_82490_(wallWidth / 2.0));
        Vec3 wallEnd = wallCenter.m_82549_(wallDir.m_82490_(wallWidth / 2.0));

        // The value is clamped to between 2 and 8 intervals, and the loop runs from 0 to
        // wallWidthPoints inclusive. The default of 4 therefore samples 5 columns, at t = 0, 0.25,
        // 0.5, 0.75 and 1.
        int wallWidthPoints = Math.min(MAX_WALL_POINTS, Math.max(2, v.getInt("wallWidthPoints", 4)));
        int wallHeight = Math.max(1, v.getInt("wallHeight", 2));

        Set<BlockPos> desired = new HashSet<>();
        for (int i = 0; i <= wallWidthPoints; i++) {
            double t = (double) i / wallWidthPoints;
            Vec3 point = wallStart.m_82549_(wallEnd.m_82546_(wallStart).m_82490_(t));
            // Each sample is grounded by snapToGround(point, 2, 8) and then stacked wallHeight
            // blocks upward. Columns that fall on the same block collapse into one entry in the
            // HashSet.
            BlockPos basePos = wall.snapToGround(point, 2, 8);
            for (int h = 0; h < wallHeight; h++) desired.add(basePos.m_6630_(h));
        }
        // The full desired set is rebuilt every tick from the caster's current position and handed
        // to sync together with the resolved block state.
        wall.sync(desired, resolveState(v));

        int tickInterval = Math.max(1, v.getInt("tickInterval", 3));
        // With the default interval of 3 and duration of 40, checks run at ages 0, 3, …, 39: 14
        // checks, each able to hit the same target again.
        if (age % tickInterval == 0) {
            float thickness = Math.max(0.1f, v.getFloat("collisionThickness", 1.3f));
            float damage = v.getFloat("damagePerTick", 4f);
            float knockback = v.getFloat("knockbackStrength", 0.6f);
            String school = v.getString("school", "irons_spellbooks:evocation");

            for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level,
                    wallStart.m_82520_(0, wallHeight * 0.5, 0), wallEnd.m_82520_(0, wallHeight * 0.5, 0), caster, thickness)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, v);
                Vec3 push = forward.m_82490_(knockback);
                // Knockback is added to the target's existing velocity, along the advance
                // direction plus a fixed 0.1 upward.
                target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.1, push.f_82481_));
                everHit.add(target);
            }
        }

        DelayedTaskScheduler.schedule(() -> advanceTick(level, caster, v, forward, age + 1, advanceDuration, wall, everHit), 1);
    }

    /**
     * Maps the wallBlockVisual item to a block and returns its default state. If Block.m_49814_
     * yields Blocks.f_50016_, Blocks.f_50075_ is used instead.
     */
    private static BlockState resolveState(ParamValues v) {
        Item item = SpellMakerUtil.resolveItem(v.getResourceLocation("wallBlockVisual", "minecraft:iron_block"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50075_;
        return block.m_49966_();
    }
}
