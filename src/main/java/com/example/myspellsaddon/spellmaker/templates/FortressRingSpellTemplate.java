/*
 * Raises a square of temporary wall blocks around the caster for durationTicks, leaving one side
 * open and rotating which side that is. Entities touching the closed sides take damage. cast
 * creates a single TemporaryBlocks tracker and starts ringTick, which reschedules itself with age
 * + 1 and the same tracker, so every placement and removal goes through that one object. The
 * corners are recomputed from the caster's position on every step, so the square moves with the
 * caster. Once the caster fails m_6084_ or the duration is reached, revertAll runs and the chain
 * stops.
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

/**
 * Builds a square of temporary walls around the caster. One side stays open
 * and the open side rotates over time; anything against a wall takes damage
 * until the duration ends, then the walls are reverted.
 */
public class FortressRingSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for wallHeight, applied after the lower bound of 1.
     */
    private static final int MAX_HEIGHT = 6;

    @Override public String id() { return "fortress_ring"; }
    @Override public TemplateCategory category() { return TemplateCategory.UTILITY; }
    @Override public String displayName() { return "Fortress Ring"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.itemParam("wallBlockVisual", "minecraft:stone_bricks", "Wall Block Visual"),
                ParamDef.particleParam("particle", "minecraft:crit", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("wallDistance", 3.0F, "Half-Width of the Square Formation"),
                ParamDef.intParam("wallHeight", 3, "Wall Height (capped at 6)"),
                ParamDef.intParam("gapCycleIntervalTicks", 30, "Ticks Before the Open Side Rotates"),
                ParamDef.floatParam("collisionThickness", 1.0F, "Wall Contact Thickness"),
                ParamDef.intParam("tickInterval", 5, "Ticks Between Each Damage Check"),
                ParamDef.floatParam("damagePerTick", 3.0F, "Damage Per Check to Anything Against a Wall"),
                ParamDef.intParam("durationTicks", 120, "Total Formation Duration (ticks)")));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        int duration = Math.max(1, v.getInt("durationTicks", 120));
        // The duration is floored at 1, so at least one building step runs before the walls are
        // reverted.
        ringTick(level, caster, v, 0, duration, new TemporaryBlocks(level));
    }

    private void ringTick(ServerLevel level, LivingEntity caster, ParamValues v,
                          int age, int duration, TemporaryBlocks walls) {
        // This is the chain's only exit, and it always reverts the tracked blocks; a new exit that
        // skipped revertAll would leave the walls standing.
        if (!caster.m_6084_() || age >= duration) {
            walls.revertAll();
            return;
        }

        float half = v.getFloat("wallDistance", 3.0F);
        int height = Math.min(MAX_HEIGHT, Math.max(1, v.getInt("wallHeight", 3)));
        int rotateInterval = Math.max(1, v.getInt("gapCycleIntervalTicks", 30));
        // Gap rotation with an interval of 30: ages 0–29 leave side 0 open, ages 30–59 leave side
        // 1 open, and after side 3 it wraps, so age 120 opens side 0 again.
        int openSide = (age / rotateInterval) % 4;

        Vec3 c = caster.m_20182_();
        // four sides of the square, in order; the open (gap) side rotates over time.
        Vec3[][] sides = {
                {c.m_82520_(-half, 0, -half), c.m_82520_(half, 0, -half)},   // side 0 : -z
                {c.m_82520_(half, 0, -half),  c.m_82520_(half, 0, half)},    // side 1 : +x
                {c.m_82520_(half, 0, half),   c.m_82520_(-half, 0, half)},   // side 2 : +z
                {c.m_82520_(-half, 0, half),  c.m_82520_(-half, 0, -half)}   // side 3 : -x
        };

        // Blocks are recomputed only on even ages; on odd ages the walls from the last sync stay
        // unchanged even if the caster has moved.
        boolean refresh = age % 2 == 0;
        Set<BlockPos> desired = new HashSet<>();
        BlockState state = resolveState(v);
        int intervalTick = Math.max(1, v.getInt("tickInterval", 5));
        boolean doDamage = age % intervalTick == 0;
        float thickness = Math.max(0.1F, v.getFloat("collisionThickness", 1.0F));
        float dmg = v.getFloat("damagePerTick", 3.0F);
        String school = v.getString("school", "irons_spellbooks:evocation");
        // Prevents an entity touching two closed sides, such as one near a corner, from being
        // damaged twice in the same check.
        Set<LivingEntity> hit = new HashSet<>();

        for (int side = 0; side < 4; side++) {
            if (side == openSide) continue;
            Vec3 a = sides[side][0];
            Vec3 b = sides[side][1];

            if (refresh) {
                // With half = 3 the side is 6 long, so samples = 7 and s runs from 0 to 7
                // inclusive, giving 8 points that include both corners.
                int samples = 1 + (int) Math.round(a.m_82554_(b));
                for (int s = 0; s <= samples; s++) {
                    double t = (double) s / samples;
                    Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_(t));
                    BlockPos ground = walls.snapToGround(p, 2, 8);
                    // Each column grows upward from the position snapToGround returns. desired is
                    // a set, so the columns shared by adjacent sides at the corners collapse into
                    // one.
                    for (int h = 0; h < height; h++) desired.add(ground.m_6630_(h));
                }
            }
            if (doDamage) {
                // The contact line runs along the side at half the wall height, with
                // collisionThickness (floored at 0.1) as its reach.
                Vec3 zA = a.m_82520_(0, height * 0.5, 0);
                Vec3 zB = b.m_82520_(0, height * 0.5, 0);
                for (LivingEntity t : SpellMakerUtil.gatherAlongLine(level, zA, zB, caster, thickness)) {
                    if (hit.add(t)) SpellMakerUtil.applyDamage(level, caster, caster, t, dmg, school, v);
                }
            }
        }

        // sync is given the complete set of positions for this step, which is why desired is
        // filled for all closed sides before the call.
        if (refresh) walls.sync(desired, state);

        DelayedTaskScheduler.schedule(() ->
                ringTick(level, caster, v, age + 1, duration, walls), 1);
    }

    /**
     * Maps the chosen item to a block. If that yields Blocks.f_50016_, Blocks.f_50222_ is used
     * instead, and the block's default state is returned.
     */
    private static BlockState resolveState(ParamValues v) {
        Item item = SpellMakerUtil.resolveItem(v.getResourceLocation("wallBlockVisual", "minecraft:stone_bricks"));
        Block block = Block.m_49814_(item);
        if (block == Blocks.f_50016_) block = Blocks.f_50222_;
        return block.m_49966_();
    }
}
