/*
 * Raises an X-shaped mound of temporary blocks at a targeted point and damages living entities
 * along its arms. cast picks the point within range, fixes a growth length and a lifetime at least
 * that long, and starts growTick with a fresh TemporaryBlocks and stages of -1. growTick runs once
 * per tick via DelayedTaskScheduler and carries the ring and height it last built, so blocks are
 * placed only when either changes. It pulses damage every pulseIntervalTicks and passes the same
 * TemporaryBlocks on to the next tick. When the caster check fails or the lifetime is reached,
 * revertAll is called on that TemporaryBlocks and the chain ends.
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
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Ground effect: X Mound.
 *
 * Raises an X-shaped mound of temporary blocks at the targeted point, growing
 * outward and upward in stages. Living entities along any of the four diagonal
 * arms take damage each pulse. All placed blocks are reverted via
 * {@link TemporaryBlocks} once the mound's lifetime ends or the caster dies.
 */
public class XMoundSpellTemplate implements SpellMakerTemplate
{
    /** Upper bound on how many rings each arm can grow outward. */
    private static final int MAX_RADIUS_STEPS = 8;
    /** Upper bound on the mound's height in blocks. */
    private static final int MAX_HEIGHT = 6;

    @Override public String id() { return "x_mound"; }
    @Override public TemplateCategory category() { return TemplateCategory.GROUND_EFFECTS; }
    @Override public String displayName() { return "X Mound"; }

    @Override
    public List<ParamDef> params()
    {
        // List.of is immutable, so it is copied into an ArrayList before the shared particle-slot
        // and spell-only params are appended.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("moundBlockVisual", "minecraft:cobblestone", "Mound Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Mound Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 12.0F, "Max Placement Range"),
                ParamDef.intParam("armWidth", 2, "How Many Blocks Wide Each of the 4 Diagonal Arms Is"),
                ParamDef.intParam("maxRadiusSteps", 5, "How Many Rings Outward Each Arm Grows To (capped at 8)"),
                ParamDef.intParam("maxMoundHeight", 4, "Final Mound Height in Blocks (capped at 6)"),
                ParamDef.intParam("growthDurationTicks", 100, "Total Ticks for the Mound to Fully Form"),
                ParamDef.intParam("growthStepTicks", 8, "Ticks Between Each New Ring/Height Stage"),
                ParamDef.floatParam("collisionThickness", 1.4F, "Each Arm's Contact Sweep Thickness"),
                ParamDef.intParam("pulseIntervalTicks", 10, "Ticks Between Each Damage Pulse"),
                ParamDef.floatParam("damagePerPulse", 4.0F, "Damage Per Pulse to Anything Against an Arm"),
                ParamDef.intParam("moundLifetimeTicks", 200, "How Long the Finished Mound Lingers Before Sinking Away")));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v)
    {
        // When tryBoundSpellOverride returns true, no mound is built.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 12.0F));
        // lifetime counts from the cast and is never shorter than growth; defaults give 100
        // ticks of growth, then 100 more standing.
        int growthDuration = Math.max(1, v.getInt("growthDurationTicks", 100));
        int lifetime = Math.max(growthDuration, v.getInt("moundLifetimeTicks", 200));
        // Both last stages start at -1, which forces the first tick to build because the stages
        // computed there are never negative. At tick 0 ringStep is 0, so that first build places
        // no blocks and only sends the particle burst.
        growTick(level, caster, v, center, 0, growthDuration, lifetime,
                new TemporaryBlocks(level), -1, -1);
    }

    /** {x, z} direction vectors of each diagonal arm. */
    private static final int[][] DIAGONALS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    /**
     * One tick of the mound: it rebuilds blocks if the stage moved, pulses damage on schedule,
     * then schedules itself. lastRingStep and lastHeightStep are the stages built on an earlier
     * tick.
     */
    private void growTick(ServerLevel level, LivingEntity caster, ParamValues v,
                          Vec3 center, int tick, int growthDuration, int lifetime,
                          TemporaryBlocks mound, int lastRingStep, int lastHeightStep)
    {
        if (!caster.m_6084_() || tick >= lifetime) { mound.revertAll(); return; }

        // Each setting is clamped: growth step and arm width to at least 1, radius to 1..8 and
        // height to 1..6, so the loops below stay bounded.
        int growthStep = Math.max(1, v.getInt("growthStepTicks", 8));
        int maxRadius = Math.min(MAX_RADIUS_STEPS, Math.max(1, v.getInt("maxRadiusSteps", 5)));
        int maxHeight = Math.min(MAX_HEIGHT, Math.max(1, v.getInt("maxMoundHeight", 4)));
        int armWidth = Math.max(1, v.getInt("armWidth", 2));

        // Growth stage; blocks are only placed when the ring or height changes.
        int growStage = Math.min(tick / growthStep, growthDuration / growthStep);
        int ringStep = Math.min(maxRadius, growStage);
        // Height grows with growStage relative to maxRadius, using integer division. With
        // maxRadius 5 and maxHeight 4, stage 2 gives 1 + 8 / 5 = 2 blocks and stage 4 gives 1 + 16
        // / 5 = 4, the cap, one stage before ringStep reaches 5.
        int heightStep = Math.max(1, Math.min(maxHeight, 1 + (growStage * maxHeight / Math.max(1, maxRadius))));

        BlockState state = resolveState(v);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:crit"));

        // Each rebuild walks every column from ring 1 outward and every level up to heightStep
        // again, not just the newest ring.
        if (ringStep != lastRingStep || heightStep != lastHeightStep)
        {
            for (int[] diag : DIAGONALS)
                for (int r = 1; r <= ringStep; r++)
                    for (int w = 0; w < armWidth; w++)
                    {
                        // Extra width strips are shifted sideways, across the arm, by 0.6 per
                        // strip. For diagonal (1, 1) at r 2 and w 1 the column sits at (2 - 0.6, 2
                        // + 0.6) = (1.4, 2.6) from the centre.
                        double wx = diag[0] * r - diag[1] * w * 0.6D;
                        double wz = diag[1] * r + diag[0] * w * 0.6D;
                        Vec3 column = center.m_82520_(wx, 0.0D, wz);
                        BlockPos base = mound.snapToGround(column, 2, 8);
                        for (int h = 0; h < heightStep; h++)
                            mound.place(base.m_6630_(h), state);
                    }

            // One burst is sent per rebuild, at heightStep above the centre.
            if (particle != null)
                SpellMakerUtil.sendParticleBurst(level, center.f_82479_, center.f_82480_ + heightStep, center.f_82481_,
                        v, particle);
        }

        // Damage pulse along each arm; each entity is hit at most once per pulse.
        int pulseInterval = Math.max(1, v.getInt("pulseIntervalTicks", 10));
        // Pulses fire on ticks divisible by pulseInterval, but only once a ring exists. With the
        // defaults ring 1 appears at tick 8, so the first damaging pulse is at tick 10, and pulses
        // continue after growth until the lifetime ends.
        if (tick % pulseInterval == 0 && ringStep > 0)
        {
            float thickness = Math.max(0.1F, v.getFloat("collisionThickness", 1.4F));
            float damage = v.getFloat("damagePerPulse", 4.0F);
            String school = v.getString("school", "irons_spellbooks:evocation");
            // hit is fresh for each pulse. An entity near the centre can lie on all four arm
            // lines, and the set keeps it from being damaged four times in one pulse.
            Set<LivingEntity> hit = new HashSet<>();

            for (int[] diag : DIAGONALS)
            {
                // Each arm's line runs from the centre to a tip ringStep out along the diagonal
                // and half the current height up. Only thickness widens contact beyond that line,
                // so the extra width strips do not add a line of their own.
                Vec3 tip = center.m_82520_(diag[0] * ringStep, heightStep * 0.5D, diag[1] * ringStep);
                for (LivingEntity target : SpellMakerUtil.gatherAlongLine(level, center, tip, caster, thickness))
                    if (hit.add(target))
                        SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, v);
            }
        }

        // The stages just computed become the last built stages. The same mound is passed on so
        // the final revertAll covers every block placed.
        DelayedTaskScheduler.schedule(
                () -> growTick(level, caster, v, center, tick + 1, growthDuration, lifetime,
                        mound, ringStep, heightStep), 1);
    }

    /**
     * Maps the moundBlockVisual item to its block with Block.m_49814_, uses Blocks.f_50652_ when
     * that lookup yields Blocks.f_50016_, and returns the block's m_49966_ state.
     */
    private static BlockState resolveState(ParamValues v)
    {
        Item item = SpellMakerUtil.resolveItem(v.getResourceLocation(
                "moundBlockVisual", "minecraft:cobblestone"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50652_;
        return block.m_49966_();
    }
}
