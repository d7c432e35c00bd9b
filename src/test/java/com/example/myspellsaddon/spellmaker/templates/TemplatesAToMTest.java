/*
 * Tests each template from brood_afflictions to meteor_maze by spawning mobs around the caster,
 * casting by id with the default values, ticking, and then checking health, effects, positions,
 * blocks, sounds or particles. The two helpers read back the sounds and particles the test level
 * recorded as positions. That lets a test find tiles or cells the spell picked at random and place
 * a mob on them.
 */
package com.example.myspellsaddon.spellmaker.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Each template from brood_afflictions to meteor_maze, cast with its defaults by a caster at (0.5, 64, 0.5) facing +Z. */
class TemplatesAToMTest {
    /**
     * Each test method gets its own world, because JUnit makes a new instance of the class for
     * every test.
     */
    private final TestWorld world = new TestWorld();

    /**
     * Returns the position of every recorded sound with this id, in the order played, duplicates
     * included.
     */
    private List<Vec3> soundsAt(String id) {
        return world.level.playedSounds().stream().filter(s -> s.sound().toString().equals(id))
                .map(s -> new Vec3(s.x(), s.y(), s.z())).toList();
    }

    /**
     * Compares the string form of each particle type with the id and returns the matching
     * positions in the order sent.
     */
    private List<Vec3> particlesAt(String id) {
        return world.level.sentParticles().stream().filter(p -> String.valueOf(p.type()).equals(id))
                .map(p -> new Vec3(p.x(), p.y(), p.z())).toList();
    }

    @Test
    void broodAfflictionsWeavesFiveAfflictionsThenBurstsAndClears() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 4.5);
        LivingEntity behind = world.spawn("minecraft:iron_golem", 0.5, -3.5);
        // Five casts 10 ticks apart: each one adds an affliction for 4 damage (20 in all), and the
        // fifth sets off a 24-point burst.
        for (int i = 0; i < 5; i++) {
            world.cast("brood_afflictions");
            world.tick(10);
        }
        assertEquals(100F - 5 * 4F - 24F, golem.m_21223_(), 1e-4);
        assertTrue(golem.m_21023_(MobEffects.f_19613_) && golem.m_21023_(MobEffects.f_19614_) && golem.m_21023_(MobEffects.f_19615_));
        // Once the burst has happened, the mask kept in the golem's persistent data is back at 0.
        assertEquals(0, golem.getPersistentData().m_128469_("myspellsaddon:broodAfflictions").m_128451_("mask"));
        // The golem behind the caster is never hit, so only targets in front are affected.
        assertEquals(100F, behind.m_21223_());
    }

    @Test
    void chronobreakRewindsPositionAndHealthAndBlastsOnArrival() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 2.5);
        world.cast("chronobreak");
        // The health and position set after casting are what the rewind undoes. Both are changed
        // only after the cast has recorded its snapshot.
        world.caster.m_21153_(6F);
        world.caster.m_6021_(8.5, 64, 8.5);
        world.tick(79);
        assertEquals(8.5, world.caster.m_20185_());
        world.tick(1);
        assertEquals(new Vec3(0.5, 64, 0.5), world.caster.m_20182_());
        // At tick 80 the caster is back at the point and the health of 20 it had when the spell
        // was cast, and the blast takes 10 from the golem 2 blocks away.
        assertEquals(20F, world.caster.m_21223_());
        assertEquals(90F, golem.m_21223_());
    }

    @Test
    void collapsingArenaHurtsOnlyWhatTheShrinkingWallLeavesOutside() {
        LivingEntity center = world.spawn("minecraft:iron_golem", 0.5, 16.5);
        LivingEntity ring = world.spawn("minecraft:iron_golem", 8.5, 16.5);
        world.cast("collapsing_arena");
        // At age 120 the radius is 16 - 13 * 120 / 200 = 8.2, which still covers the ring golem 8
        // blocks out, so it is unharmed up to here.
        world.tick(120);
        assertEquals(100F, ring.m_21223_());
        world.tick(140);
        // Radius 16 - 13 * age / 200 drops below 8 after age 123: pulses 130 ... 250 hit it.
        assertEquals(100F - 13 * 3F, ring.m_21223_(), 1e-4);
        // The golem at the centre stays inside the wall the whole time and is never hit.
        assertEquals(100F, center.m_21223_());
    }

    @Test
    void deadMansVolleyBouncesFiveGrowingHitsOntoTheTarget() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 6.5);
        world.cast("dead_mans_volley");
        world.tick(200);
        // Five bounces, each 2.5 more than the last, starting from 5: 5 + 7.5 + 10 + 12.5 + 15 =
        // 50.
        assertEquals(100F - (5F + 7.5F + 10F + 12.5F + 15F), golem.m_21223_(), 1e-4);
    }

    @Test
    void deathMarkBlinksBehindAndPopsWithAnEchoOfTheHealthLost() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 6.5);
        world.cast("death_mark");
        // The cast alone moves the caster to z 5.0, in front of the golem at 6.5.
        assertEquals(new Vec3(0.5, 64, 5.0), world.caster.m_20182_());
        // The health lost is counted from the mark, so setting 80 here gives an echo of 20 lost.
        golem.m_21153_(80F);
        world.tick(59);
        assertEquals(80F, golem.m_21223_());
        world.tick(1);
        // At tick 60 the pop deals 6 plus half of the 20 lost, 16 in all, leaving 64.
        assertEquals(80F - (6F + 20F * 0.5F), golem.m_21223_(), 1e-4);
    }

    @Test
    void defilePulsesAndGrowsWithEveryHitUntilItReachesTheNextTarget() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 6.5);
        LivingEntity pig = world.spawn("minecraft:pig", 3.0, 6.5);
        world.cast("defile");
        world.tick(30);
        // For the first 30 ticks the pig 2.5 blocks away is untouched, so the growth has not
        // reached it yet.
        assertEquals(10F, pig.m_21223_());
        world.tick(210);
        assertFalse(pig.m_6084_());
        // Over 240 ticks the golem takes 24 pulses of 3 damage, and by then the pig has died.
        assertEquals(100F - 24 * 3F, golem.m_21223_(), 1e-4);
    }

    @Test
    void destinedDeathStacksMaxHealthCutsThatExpireOnTheirOwn() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 3.5);
        LivingEntity behind = world.spawn("minecraft:iron_golem", 0.5, -3.5);
        world.cast("destined_death");
        world.tick(10);
        world.cast("destined_death");
        // Each cast cuts max health by 15%, and the cuts multiply: 100 × 0.85 × 0.85 = 72.25.
        assertEquals(100.0 * 0.85 * 0.85, golem.m_21233_(), 1e-4);
        // Current health is pulled down to the lower maximum.
        assertEquals(golem.m_21233_(), golem.m_21223_(), 1e-4);
        world.tick(400);
        // After 400 more ticks both cuts have run out without anything else removing them, and max
        // health is back at 100.
        assertEquals(100F, golem.m_21233_());
        assertEquals(100F, behind.m_21233_());
        assertEquals(100F, behind.m_21223_());
    }

    @Test
    void doomMarkersFollowTheirTargetThenLockInPlaceAndDetonate() {
        LivingEntity followed = world.spawn("minecraft:iron_golem", 0.5, 4.5);
        LivingEntity escapes = world.spawn("minecraft:iron_golem", -4.5, 0.5);
        world.cast("doom_markers");
        world.tick(20);
        // Moved at tick 20, the golem is still followed, and it takes 12 when the marker goes off.
        followed.m_6021_(0.5, 64, 8.5);
        world.tick(30);
        // Moved at tick 50, once the markers have locked, the second golem gets away unhurt.
        escapes.m_6021_(-10.5, 64, 0.5);
        world.tick(10);
        assertEquals(88F, followed.m_21223_());
        assertEquals(100F, escapes.m_21223_());
    }

    @Test
    void fortressRingRaisesWallsWithARotatingGapAndRevertsThem() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.0);
        BlockPos north = new BlockPos(0, 65, -3);
        BlockPos south = new BlockPos(0, 65, 3);
        world.cast("fortress_ring");
        // Walls are raised at radius 3 around the caster. At cast time the gap faces north (z -3)
        // and the south side is filled.
        assertEquals(Blocks.f_50222_.m_49966_(), world.level.m_8055_(south));
        assertTrue(world.level.m_8055_(north).m_60795_());
        world.tick(30);
        // By tick 30 the gap has turned away from north, so that cell now holds a wall block.
        assertEquals(Blocks.f_50222_.m_49966_(), world.level.m_8055_(north));
        world.tick(90);
        // By tick 120 every wall block has been reverted to air.
        assertTrue(world.level.m_8055_(north).m_60795_() && world.level.m_8055_(south).m_60795_());
        // Hits land every 10 ticks (invulnerability), except while its side is the gap (ages 60-89).
        assertEquals(100F - 9 * 3F, golem.m_21223_(), 1e-4);
    }

    @Test
    void gasterBlastersEachFireABeamAtTheTarget() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 8.5);
        world.cast("gaster_blasters");
        world.tick(37);
        // At tick 37 the golem has lost less than the full 32, so not every beam has landed yet.
        assertTrue(golem.m_21223_() > 68F);
        world.tick(1);
        // One tick later all four 8-point beams have hit.
        assertEquals(100F - 4 * 8F, golem.m_21223_(), 1e-4);
    }

    @Test
    void gorgonsGazePetrifiesAndPinsOnlyWhoLooksAtTheCaster() {
        LivingEntity looking = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        // A yaw of 180 turns this golem toward -Z, to face the caster. The other golem is left
        // with default facing.
        looking.m_146922_(180F);
        LivingEntity away = world.spawn("minecraft:iron_golem", -4.5, 0.5);
        world.cast("gorgons_gaze");
        world.tick(30);
        assertEquals(94F, looking.m_21223_());
        // The golem that looks is hit for 6 and given f_19597_ at amplifier 4, along with f_19599_
        // and f_19613_.
        assertEquals(4, looking.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(looking.m_21023_(MobEffects.f_19599_) && looking.m_21023_(MobEffects.f_19613_));
        assertEquals(100F, away.m_21223_());
        assertFalse(away.m_21023_(MobEffects.f_19597_));
        looking.m_20334_(1.0, 0.0, 0.0);
        world.tick(1);
        // Even with a velocity set on it, the petrified golem stays at x 0.5 on the next tick,
        // because it is pinned.
        assertEquals(0.5, looking.m_20185_(), 1e-6);
    }

    @Test
    void gruulShatterPullsPetrifiesThenShattersByNearness() {
        LivingEntity a = world.spawn("minecraft:iron_golem", 0.5, 4.5);
        LivingEntity b = world.spawn("minecraft:iron_golem", 2.5, 4.5);
        world.cast("gruul_shatter");
        // At cast time both golems move toward the caster: a, straight ahead, along -Z, and b, off
        // to the side, along -X.
        assertTrue(a.m_20184_().f_82481_ < 0 && b.m_20184_().f_82479_ < 0);
        assertEquals(3, a.m_21124_(MobEffects.f_19597_).m_19564_());
        world.tick(50);
        double d = a.m_20270_(b);
        assertTrue(d < 6.0);
        // A 3-point hit on cast, then a shatter of 2 + 10 × (1 - d / 6), so it hits harder the
        // closer the pair ends up. For d = 3 the shatter deals 7.
        assertEquals(100F - 3F - (2F + 10F * (1F - (float) d / 6F)), a.m_21223_(), 1e-3);
        // Once the shatter is done, the f_19597_ effect has been removed.
        assertFalse(a.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void handOfDestructionPullsInThenBlastsHarderCloser() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 9.5);
        world.cast("hand_of_destruction");
        world.tick(60);
        double d = golem.m_20182_().m_82554_(new Vec3(0.5, 64, 0.5));
        assertTrue(d < 8.0, "pulled in from 9");
        // The blast deals 40 - 38 × d / 18. A golem pulled in to d = 6, for example, takes about
        // 27.3.
        assertEquals(100F - (40F - 38F * (float) d / 18F), golem.m_21223_(), 1e-3);
    }

    @Test
    void heiganDanceEruptsEveryStripButTheSlidingSafeOne() {
        // Strips of 3 across the aimed point (0.5, 64, 14.5): strip 0 spans z 8.5-11.5, strip 2 z 14.5-17.5.
        LivingEntity strip0 = world.spawn("minecraft:iron_golem", 6.5, 10.0);
        LivingEntity strip2 = world.spawn("minecraft:iron_golem", 6.5, 16.0);
        world.cast("heigan_dance");
        // In the first wave strip 0 is the safe one, so only the golem in strip 2 erupts, losing 8
        // and being thrown upward.
        world.tick(15);
        assertEquals(100F, strip0.m_21223_());
        assertEquals(92F, strip2.m_21223_());
        assertTrue(strip2.m_20184_().f_82480_ > 0.3);
        world.tick(225);
        // Safe strips by wave: 0 1 2 3 2 1 0 1, so each golem is caught in six of the eight.
        assertEquals(100F - 6 * 8F, strip0.m_21223_(), 1e-4);
        assertEquals(100F - 6 * 8F, strip2.m_21223_(), 1e-4);
    }

    @Test
    void horsemenMarksEscalateWithEveryMarkAndFade() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 6.5);
        for (int i = 0; i < 3; i++) {
            world.cast("horsemen_marks");
            world.tick(10);
        }
        // Each mark deals twice the one before: 2, 4 and 8, 14 in all.
        assertEquals(100F - 2F - 4F - 8F, golem.m_21223_(), 1e-4);
        world.tick(400);
        world.cast("horsemen_marks");
        // After 400 ticks the marks have faded, so a new cast starts again at 2.
        assertEquals(100F - 14F - 2F, golem.m_21223_(), 1e-4);
    }

    @Test
    void kirbyInhaleSwallowsAndSpitsAStarThatBurstsOnTheNextTarget() {
        LivingEntity pig = world.spawn("minecraft:pig", 0.5, 5.5);
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 10.5);
        world.cast("kirby_inhale");
        world.tick(40);
        // The pig in front is swallowed and killed, and the star spat out bursts on the golem
        // behind it for 12.
        assertEquals(88F, golem.m_21223_());
        assertFalse(pig.m_6084_());
    }

    @Test
    void leviathanAxeFreezesOnTheThrowAndHitsAgainOnTheRecall() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 6.5);
        world.cast("leviathan_axe");
        world.tick(5);
        assertEquals(92F, golem.m_21223_());
        // The throw deals 8 and applies f_19597_ at amplifier 3, and m_146888_ reaches at least
        // 200.
        assertEquals(3, golem.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(golem.m_146888_() >= 200);
        world.tick(60);
        // The recall, within the next 60 ticks, deals another 6.
        assertEquals(86F, golem.m_21223_());
    }

    @Test
    void limitCutStrikesTheNumberedTargetsOneStepApart() {
        LivingEntity a = world.spawn("minecraft:iron_golem", 0.5, 4.5);
        LivingEntity b = world.spawn("minecraft:iron_golem", -4.5, 0.5);
        world.cast("limit_cut");
        world.tick(40);
        // By tick 40 only one of the two targets has taken its 10, so the combined health is 190.
        assertEquals(190F, a.m_21223_() + b.m_21223_());
        world.tick(8);
        assertEquals(90F, a.m_21223_());
        // Eight ticks later the second numbered strike has landed, and both are at 90.
        assertEquals(90F, b.m_21223_());
    }

    @Test
    void malevolentShrineCleavesInsideAndPushesTheEdgeBackIn() {
        LivingEntity inside = world.spawn("minecraft:iron_golem", 0.5, 4.5);
        LivingEntity edge = world.spawn("minecraft:iron_golem", 0.5, 11.0);
        world.cast("malevolent_shrine");
        world.tick(1);
        // One tick after the cast, the golem on the edge at z 11 has been pushed back toward the
        // middle.
        assertTrue(edge.m_20189_() < 11.0);
        world.tick(119);
        // Over 120 ticks the golem inside takes 24 cleaves of 3.
        assertEquals(100F - 24 * 3F, inside.m_21223_(), 1e-4);
    }

    @Test
    void mavensMemoryGameExplodesTheShownTilesInTheSameOrder() {
        world.cast("mavens_memory_game");
        world.tick(61);
        List<Vec3> shown = soundsAt("minecraft:block.note_block.chime");
        // By tick 61 six chime sounds have marked six tiles. The golem is then spawned on the
        // first of them.
        assertEquals(6, shown.size());
        LivingEntity golem = world.spawn("minecraft:iron_golem", shown.get(0).f_82479_, shown.get(0).f_82481_);
        world.tick(30);
        assertEquals(100F, golem.m_21223_());
        world.tick(1);
        // The first tile goes off 31 ticks after the golem is spawned, dealing 12.
        assertEquals(88F, golem.m_21223_());
        world.tick(30);
        // The explosions land at the same positions and in the same order as the chimes.
        assertEquals(shown, soundsAt("minecraft:entity.generic.explode"));
    }

    @Test
    void meteorMazeStrikesEveryCellButTheSafePath() {
        world.cast("meteor_maze");
        world.tick(1);
        // One tick after the cast, end_rod particles mark the safe path and flame particles mark
        // doomed cells, and the test takes the first of each.
        Vec3 safe = particlesAt("minecraft:end_rod").get(0);
        Vec3 doomed = particlesAt("minecraft:flame").get(0);
        LivingEntity onPath = world.spawn("minecraft:pig", safe.f_82479_, safe.f_82481_);
        LivingEntity off = world.spawn("minecraft:pig", doomed.f_82479_, doomed.f_82481_);
        world.tick(50);
        assertEquals(10F, onPath.m_21223_());
        // After 50 ticks the pig on the path is still at full health of 10, while the pig on a
        // doomed cell has been killed.
        assertFalse(off.m_6084_());
    }
}
