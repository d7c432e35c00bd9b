/*
 * Each test builds a small scene in a TestWorld and calls one static SpellMakerUtil helper
 * directly. It then checks either the returned list or point, or the state of the mobs after the
 * world has been ticked. The helpers covered are damage with an optional repeat, radius and line
 * gathering, finding the aimed point, and snapping a point to the ground.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.TestWorld;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The rules the templates share: damage over time, gathering, the targeted point and the ground snap. */
class SpellMakerUtilTest {
    /**
     * JUnit 5 creates a new test instance for each method by default, so every test gets its own
     * world, and mobs or blocks never carry over from one test to the next.
     */
    private final TestWorld world = new TestWorld();

    @Test
    void damageOverTimeRepeatsTheHitEachIntervalForTheDurationThroughInvulnerability() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 3.5);
        LivingEntity plain = world.spawn("minecraft:iron_golem", 3.5, 3.5);
        // With a 5-tick interval over 20 ticks, the golem takes the first 5-point hit at once and
        // then repeats at ticks 5, 10, 15 and 20. That is five hits, from 100 down to 75, and the
        // later ticks add nothing more.
        ParamValues dot = new ParamValues(Map.of("damageOverTime", "true", "dotDurationTicks", "20", "dotTickInterval", "5"));
        SpellMakerUtil.applyDamage(world.level, world.caster, world.caster, golem, 5F, "irons_spellbooks:fire", dot);
        // With empty params there is no repeat, so the second golem stays at 95 through every tick
        // that follows.
        SpellMakerUtil.applyDamage(world.level, world.caster, world.caster, plain, 5F, "irons_spellbooks:fire", new ParamValues(Map.of()));
        assertEquals(95F, golem.m_21223_());
        world.tick(4);
        assertEquals(95F, golem.m_21223_());
        world.tick(1);
        assertEquals(90F, golem.m_21223_());
        world.tick(30);
        assertEquals(75F, golem.m_21223_());
        assertEquals(95F, plain.m_21223_());
    }

    @Test
    void gatherInRadiusKeepsTheLivingWithinTheRadiusButTheExcluded() {
        LivingEntity near = world.spawn("minecraft:pig", 0.5, 3.5);
        // This pig is 5 blocks from the centre, outside the radius of 4. The pig at (3.5, 0.5) is
        // only 3 away but is set to 0 below, so only the living pig at z 3.5 is returned.
        world.spawn("minecraft:pig", 0.5, 5.5);
        LivingEntity dead = world.spawn("minecraft:pig", 3.5, 0.5);
        dead.m_21153_(0F);
        assertEquals(List.of(near), SpellMakerUtil.gatherInRadius(world.level, new Vec3(0.5, 64, 0.5), 4.0, world.caster));
    }

    @Test
    void gatherAlongLineKeepsBodiesNearTheSegmentNotPastItsEnds() {
        // The line runs along x 0.5 from z 0.5 to z 10.5. A pig at x 1.0 is exactly 0.5 off and
        // still counts. The pig 3 blocks to the side is dropped, and so are the pigs past the end
        // (z 12.5) and behind the start (z -2.5).
        LivingEntity beside = world.spawn("minecraft:pig", 1.0, 5.5);
        world.spawn("minecraft:pig", 3.5, 5.5);
        world.spawn("minecraft:pig", 0.5, 12.5);
        world.spawn("minecraft:pig", 0.5, -2.5);
        Vec3 from = new Vec3(0.5, 65, 0.5);
        assertEquals(List.of(beside), SpellMakerUtil.gatherAlongLine(world.level, from, from.m_82520_(0, 0, 10), world.caster, 0.5));
    }

    @Test
    void targetedPointIsTheFirstEntityInSightElseTheBlockHitElseFullRange() {
        // The caster faces +Z, so with nothing in the way the point is the eye position pushed 10
        // blocks along Z.
        assertEquals(world.caster.m_146892_().m_82520_(0, 0, 10), SpellMakerUtil.getTargetedPoint(world.level, world.caster, 10), "full range");
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 8.5);
        // A second golem stands a block further on, and only the first one in sight decides the
        // point.
        world.spawn("minecraft:iron_golem", 0.5, 9.5);
        assertEquals(golem.m_20182_(), SpellMakerUtil.getTargetedPoint(world.level, world.caster, 10));
        // The new block at z 5 stands in front of both golems, so the block hit wins over the
        // entity, and its near face at z 5.0 is returned.
        world.level.m_46597_(new BlockPos(0, 65, 5), Blocks.f_50069_.m_49966_());
        assertEquals(5.0, SpellMakerUtil.getTargetedPoint(world.level, world.caster, 10).f_82481_, 1e-6);
    }

    @Test
    void groundSnapFindsTheTopOfTheFirstSolidBlockFromThreeAboveElseKeepsTheCastersHeight() {
        // The block at y 67 lies 3 above the target y 64, where the downward search begins, so the
        // point lands on its top at 68.
        world.level.m_46597_(new BlockPos(4, 67, 4), Blocks.f_50069_.m_49966_());
        assertEquals(new Vec3(4.5, 68, 4.5), SpellMakerUtil.groundSnap(world.level, world.caster, new Vec3(4.5, 64, 4.5)));
        assertEquals(new Vec3(6.5, 64, 6.5), SpellMakerUtil.groundSnap(world.level, world.caster, new Vec3(6.5, 70.2, 6.5)));
        assertEquals(new Vec3(6.5, 64, 6.5), SpellMakerUtil.groundSnap(world.level, world.caster, new Vec3(6.5, 61, 6.5)));
        world.caster.m_6021_(0.5, 90, 0.5);
        // With the caster raised to 90, a target at 100 comes back at the caster's height of 90,
        // so the search stops before it reaches the ground far below.
        assertEquals(new Vec3(6.5, 90, 6.5), SpellMakerUtil.groundSnap(world.level, world.caster, new Vec3(6.5, 100, 6.5)));
    }
}
