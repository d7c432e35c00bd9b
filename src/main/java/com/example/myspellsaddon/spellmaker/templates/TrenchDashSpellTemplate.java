/*
 * Moves the caster forward in short horizontal steps, damaging what each step passes through and
 * raising short-lived block columns on both sides of each landing point. cast flattens the look
 * direction, clamps the step settings and starts dashStep. Each step teleports the caster, stops
 * short of blocks and damages each entity once per dash through a shared hit set. It also places
 * wall columns through a shared TemporaryBlocks, then schedules both their removal and the next
 * step. clearOfDashLane keeps columns out of the caster's path, and resolveState picks the wall
 * block from the chosen item.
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class TrenchDashSpellTemplate implements SpellMakerTemplate {

    /**
     * Cap on dashSteps, which bounds how many steps, wall sets and scheduled tasks one cast
     * creates.
     */
    private static final int MAX_DASH_STEPS = 20;
    // Half-width of the lane the caster dashes through; wall columns must stay outside it.
    private static final double DASH_LANE_HALF_WIDTH = 0.4;

    @Override
    public String id() {
        return "trench_dash";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.MOVEMENT;
    }

    @Override
    public String displayName() {
        return "Trench Dash";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:andesite", "Corridor Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Dash Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("dashDistance", 8.0F, "Total Dash Distance"),
                ParamDef.intParam("dashSteps", 8, "Steps the Dash Is Broken Into (capped at 20)"),
                ParamDef.intParam("stepIntervalTicks", 2, "Ticks Between Each Dash Step"),
                // One value drives both the dash hit width and how far out the corridor walls are placed.
                ParamDef.floatParam("collisionThickness", 1.0F, "Dash Hit Width / Corridor Wall Offset"),
                ParamDef.intParam("wallHeight", 2, "Corridor Wall Height"),
                ParamDef.intParam("wallLingerTicks", 20, "How Long Each Trailing Wall Segment Lasts"),
                ParamDef.floatParam("damagePerStep", 4.0F, "Damage to Anything the Dash Passes Through")
        ));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 facing = caster.m_20154_();
        Vec3 flatForward = new Vec3(facing.f_82479_, 0.0, facing.f_82481_);
        // When the horizontal part of the look direction is nearly zero (squared length under
        // 1e-4), the dash defaults to +Z.
        flatForward = flatForward.m_82556_() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : flatForward.m_82541_();

        // Steps are clamped to 1..20 and the interval is floored at 1 tick. With the defaults, 8
        // steps 2 ticks apart take about 16 ticks.
        int dashSteps = Math.min(MAX_DASH_STEPS, Math.max(1, values.getInt("dashSteps", 8)));
        int stepInterval = Math.max(1, values.getInt("stepIntervalTicks", 2));
        // A single set serves the whole dash, so each entity takes damage at most once however
        // many steps cross it.
        Set<LivingEntity> hit = new HashSet<>();
        dashStep(level, caster, values, flatForward, 0, dashSteps, stepInterval, hit,
                new TemporaryBlocks(level));
    }

    private void dashStep(ServerLevel level, LivingEntity caster, ParamValues values, Vec3 flatForward,
                          int step, int dashSteps, int stepInterval, Set<LivingEntity> hit, TemporaryBlocks walls) {
        // If the caster dies mid-dash, every block still held by walls is removed at once and the
        // chain stops.
        if (!caster.m_6084_()) {
            walls.revertAll();
            return;
        }
        // This is the normal end: there is no revertAll here, and leftover blocks go away through
        // their own scheduled reverts.
        if (step >= dashSteps) return;

        float dashDistance = values.getFloat("dashDistance", 8.0F);
        // Values are read again each step; 8 blocks over 8 steps gives 1 block per step.
        float stepLength = dashDistance / dashSteps;
        Vec3 prevPos = caster.m_20182_();
        Vec3 nextPos = prevPos.m_82549_(flatForward.m_82490_(stepLength));

        // The ray runs from 1 block above the start to 1 block above the target, with fluids
        // ignored.
        HitResult blockHit = level.m_45547_(new ClipContext(
                prevPos.m_82520_(0.0, 1.0, 0.0), nextPos.m_82520_(0.0, 1.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // On a block hit, the caster lands at the hit point lowered back by 1 and pulled 0.3 back
        // along the dash, short of the block face.
        Vec3 actualNext = blockHit.m_6662_() != HitResult.Type.MISS
                ? blockHit.m_82450_().m_82492_(0.0, 1.0, 0.0).m_82546_(flatForward.m_82490_(0.3))
                : nextPos;
        // Damage then uses prevPos to actualNext, so a blocked step sweeps a shorter line.
        caster.m_6021_(actualNext.f_82479_, actualNext.f_82480_, actualNext.f_82481_);

        // Floored at 0.1; the same value is the hit width here and the sideways wall offset below.
        float thickness = Math.max(0.1F, values.getFloat("collisionThickness", 1.0F));
        float damage = values.getFloat("damagePerStep", 4.0F);
        String school = values.getString("school", "irons_spellbooks:evocation");
        for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, prevPos, actualNext, caster, thickness)) {
            if (hit.add(target)) {
                SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            }
        }

        // Forward turned 90° in the horizontal plane; side -1 and +1 pick the two opposite sides.
        Vec3 sideways = new Vec3(-flatForward.f_82481_, 0.0, flatForward.f_82479_);
        int wallHeight = Math.max(1, values.getInt("wallHeight", 2));
        int wallLinger = Math.max(1, values.getInt("wallLingerTicks", 20));
        BlockState state = resolveState(values);
        List<BlockPos> placed = new ArrayList<>();
        for (int side = -1; side <= 1; side += 2) {
            BlockPos basePos = null;
            // Push the wall column outward in half-block nudges until it clears the dash lane;
            // if none of the tries does, this side gets no wall for this step.
            for (int nudge = 0; nudge <= 2 && basePos == null; nudge++) {
                // Offsets tried are thickness, thickness + 0.5 and thickness + 1.0; with thickness
                // 1.0 that is 1.0, 1.5 and 2.0 blocks to the side.
                Vec3 sidePoint = actualNext.m_82549_(sideways.m_82490_(side * (thickness + nudge * 0.5)));
                BlockPos candidate = walls.snapToGround(sidePoint, 2, 8);
                if (clearOfDashLane(candidate, actualNext, flatForward)) {
                    basePos = candidate;
                }
            }
            if (basePos == null) continue;
            for (int h = 0; h < wallHeight; h++) {
                BlockPos pos = basePos.m_6630_(h);
                // Only positions that place accepts are recorded, so this step's revert touches
                // just the blocks it placed.
                if (walls.place(pos, state)) {
                    placed.add(pos);
                }
            }
        }
        // Each step's columns vanish after wallLinger ticks on their own timer, independent of
        // later steps.
        DelayedTaskScheduler.schedule(() -> walls.revert(placed), wallLinger);

        // The next step waits stepInterval ticks and reuses the same hit set and walls.
        DelayedTaskScheduler.schedule(
                () -> dashStep(level, caster, values, flatForward, step + 1, dashSteps, stepInterval, hit, walls),
                stepInterval);
    }

    /**
     * True when the block cell at {@code pos} lies entirely behind {@code origin} along
     * {@code forward}, or entirely outside the dash lane to either side.
     */
    private static boolean clearOfDashLane(BlockPos pos, Vec3 origin, Vec3 forward) {
        // Offsets from origin to the cell centre in x and z.
        double dx = pos.m_123341_() + 0.5 - origin.f_82479_;
        double dz = pos.m_123343_() + 0.5 - origin.f_82481_;
        // Half of the block cell's extent projected onto the forward axis (the same value applies
        // to the sideways axis).
        double cellExtent = 0.5 * (Math.abs(forward.f_82479_) + Math.abs(forward.f_82481_));
        // along is the signed distance of the centre ahead of origin. Facing along an axis the
        // extent is 0.5, and facing diagonally about 0.71. A cell whose front edge is more than
        // 0.4 behind origin is clear.
        double along = dx * forward.f_82479_ + dz * forward.f_82481_;
        if (along + cellExtent < -DASH_LANE_HALF_WIDTH) return true;
        // Otherwise the cell's near side edge must be at least DASH_LANE_HALF_WIDTH from the lane
        // centre. Facing +Z, a centre 1.6 to the side gives 1.6 - 0.5 = 1.1, which is clear. A
        // centre 0.6 to the side gives 0.1, which fails, so the caller nudges further out.
        double perpendicular = Math.abs(dx * -forward.f_82481_ + dz * forward.f_82479_);
        return perpendicular - cellExtent >= DASH_LANE_HALF_WIDTH;
    }

    private static BlockState resolveState(ParamValues values) {
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation("wallBlockVisual", "minecraft:andesite"));
        Block block = Block.m_49814_(item);
        // When the item's block comes back as Blocks.f_50016_, the wall uses Blocks.f_50334_
        // instead.
        if (block == Blocks.f_50016_) block = Blocks.f_50334_;
        return block.m_49966_();
    }
}
