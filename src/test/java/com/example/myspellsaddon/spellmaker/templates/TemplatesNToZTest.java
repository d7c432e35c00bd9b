/*
 * Tests each template from minotaur_dead_zone to zero_kunai by spawning mobs around the caster,
 * casting by id with the default values, ticking, and checking health, velocity, effects, summoned
 * mobs, temporary blocks and recorded sounds. Three helpers read the test level. One counts cells
 * of a block type in a box, one counts plays of a sound, and one lists entities of a class in a
 * large box around the origin.
 */
package com.example.myspellsaddon.spellmaker.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestWorld;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Each template from minotaur_dead_zone to zero_kunai cast with its defaults by a caster at the origin facing +Z. */
class TemplatesNToZTest {
    private final TestWorld world = new TestWorld();

    /** How many cells from (x0, y0, z0) to (x1, y1, z1) hold the block. */
    private int count(Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        // Bounds are inclusive on all three axes, and the block type of each cell is compared by
        // identity.
        int n = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (world.level.m_8055_(new BlockPos(x, y, z)).m_60734_() == block) n++;
        return n;
    }

    private long sounds(String id) {
        // Counts every recorded play of the id, so a sound played twice is counted twice.
        return world.level.playedSounds().stream().filter(s -> s.sound().toString().equals(id)).count();
    }

    private <T extends Entity> List<T> entities(Class<T> type) {
        // The box reaches 64 blocks out on each horizontal axis and from y -64 to 128, which
        // covers every spawn and summon in these tests.
        return world.level.m_45976_(type, new AABB(-64, -64, -64, 64, 128, 64));
    }

    @Test
    void minotaurDeadZoneSlamsAndKnocksBackThenDropsRocksThatLeaveNoBlock() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        world.cast("minotaur_dead_zone");
        // The slam deals 8 on cast and throws the golem forward and up.
        assertEquals(92F, golem.m_21223_(), 1e-4);
        assertTrue(golem.m_20184_().f_82481_ > 0.8 && golem.m_20184_().f_82480_ > 0.3);
        world.tick(12);
        // Twelve ticks later, two falling-block rocks are in the air.
        assertEquals(2, entities(FallingBlockEntity.class).size());
        world.tick(768);
        assertTrue(sounds("minecraft:block.stone.break") > 100);
        assertTrue(entities(FallingBlockEntity.class).isEmpty());
        // After 780 ticks no rock remains, and the rocks have left no f_50652_ block anywhere in
        // the area.
        assertEquals(0, count(Blocks.f_50652_, -6, 64, -2, 7, 80, 12));
        List<Mob> golems = entities(Mob.class).stream().filter(m -> m != golem).toList();
        assertFalse(golems.isEmpty());
        // Every mob except the original golem carries SUMMON_OWNER_KEY, so everything else there
        // was spawned by the spell.
        assertTrue(golems.stream().allMatch(g -> g.getPersistentData().m_128403_(SummonSpellTemplate.SUMMON_OWNER_KEY)));
    }

    @Test
    void oozeMergeOozesCreepTogetherAndExplodeOnTheTarget() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        world.cast("ooze_merge");
        world.tick(301);
        assertTrue(sounds("minecraft:entity.generic.explode") > 0);
        // By tick 301 at least one explosion has played, and the golem has lost at least 24.
        assertTrue(golem.m_21223_() <= 100F - 4 * 6F);
    }

    @Test
    void parasiticShadowfiendHurtsTheHostEverySecondThenFiendsBurstOut() {
        LivingEntity host = world.spawn("minecraft:zombie", 0.5, 5.5);
        world.cast("parasitic_shadowfiend");
        world.tick(159);
        // In the first 159 ticks the zombie host takes seven hits of 2 and drops from 20 to 6.
        // Until then every mob is of the host's type.
        assertEquals(20F - 7 * 2F, host.m_21223_(), 1e-4);
        assertTrue(entities(Mob.class).stream().noneMatch(m -> m.m_6095_() != host.m_6095_()));
        world.tick(1);
        List<Mob> fiends = entities(Mob.class).stream().filter(m -> m != host).toList();
        // At tick 160 exactly two vex appear, and each one is tagged with the caster's UUID as
        // owner.
        assertEquals(2, fiends.size());
        assertTrue(fiends.stream().allMatch(f -> f.m_6095_().toString().equals("minecraft:vex")
                && f.getPersistentData().m_128342_(SummonSpellTemplate.SUMMON_OWNER_KEY).equals(world.caster.m_20148_())));
    }

    @Test
    void phalanxAdvanceDrivesTheCasterBehindAWallThatHitsAndIsTakenAway() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 3.5);
        world.cast("phalanx_advance");
        // The cast hits the golem for 4 and pushes it along +Z.
        assertEquals(96F, golem.m_21223_(), 1e-4);
        assertTrue(golem.m_20184_().f_82481_ > 0.5);
        world.tick(1);
        // One tick later f_50075_ blocks stand in the box in front of the caster.
        assertTrue(count(Blocks.f_50075_, -3, 64, 0, 4, 66, 6) > 0);
        world.tick(40);
        assertTrue(world.caster.m_20189_() > 10);
        assertEquals(0, count(Blocks.f_50075_, -3, 63, 0, 4, 66, 30));
        // By tick 41 the caster is past z 10, every wall block is gone, and the ground cell at (0,
        // 63, 5) still holds f_50069_.
        assertEquals(Blocks.f_50069_, world.level.m_8055_(new BlockPos(0, 63, 5)).m_60734_());
    }

    @Test
    void polarityShiftArcsBetweenOppositeChargesAndPullsThemTogether() {
        LivingEntity a = world.spawn("minecraft:iron_golem", 3.5, 0.5);
        LivingEntity b = world.spawn("minecraft:iron_golem", 6.5, 0.5);
        world.cast("polarity_shift");
        assertEquals(96F, a.m_21223_(), 1e-4);
        // The cast hits each of the two golems for 4.
        assertEquals(96F, b.m_21223_(), 1e-4);
        world.tick(10);
        assertEquals(92F, a.m_21223_(), 1e-4);
        // Within 10 ticks an arc deals another 4 to a, and the pair has been pulled to within 3
        // blocks of each other.
        assertTrue(a.m_20270_(b) < 3F);
    }

    @Test
    void pyreticHurtsOnlyTheTargetThatMoved() {
        LivingEntity mover = world.spawn("minecraft:iron_golem", -3.5, 0.5);
        LivingEntity still = world.spawn("minecraft:iron_golem", 3.5, 0.5);
        world.cast("pyretic");
        world.tick(4);
        // Only this golem is moved, at tick 4. The hit on the next tick takes 3 from it, and the
        // golem that stayed still is left alone.
        mover.m_6034_(-4.5, 64, 0.5);
        world.tick(1);
        assertEquals(97F, mover.m_21223_(), 1e-4);
        assertEquals(100F, still.m_21223_());
    }

    @Test
    void reconBoltRevealsTargetsInSightOfWhereItStops() {
        LivingEntity seen = world.spawn("minecraft:iron_golem", 0.5, 15.5);
        LivingEntity hidden = world.spawn("minecraft:zombie", 6.5, 30.5);
        for (int x = 2; x <= 10; x++)
            for (int y = 64; y <= 67; y++) world.level.m_46597_(new BlockPos(x, y, 35), Blocks.f_50069_.m_49966_());
        world.cast("recon_bolt");
        world.tick(35);
        assertTrue(seen.m_21023_(MobEffects.f_19619_));
        assertFalse(hidden.m_21023_(MobEffects.f_19619_));
    }

    @Test
    void safeZoneCataclysmBlastsAndLaunchesOnlyWhatStandsOutsideTheCircle() {
        LivingEntity safe = world.spawn("minecraft:iron_golem", 0.5, 2.5);
        LivingEntity doomed = world.spawn("minecraft:iron_golem", 0.5, 8.5);
        world.cast("safe_zone_cataclysm");
        world.tick(79);
        // The golem 8 blocks out is untouched until tick 80.
        assertEquals(100F, doomed.m_21223_());
        world.tick(1);
        // At tick 80 it takes 30 and is launched upward, while the golem 2 blocks away inside the
        // circle is spared.
        assertEquals(70F, doomed.m_21223_(), 1e-4);
        assertTrue(doomed.m_20184_().f_82480_ > 0.5);
        assertEquals(100F, safe.m_21223_());
    }

    @Test
    void sapphironEntombsTheNearestThenBreathesOnWhatIsInSightAndTheIceGoes() {
        LivingEntity a = world.spawn("minecraft:zombie", 0.5, 5.5);
        LivingEntity b = world.spawn("minecraft:zombie", 3.5, 5.5);
        LivingEntity far = world.spawn("minecraft:iron_golem", -9.5, -3.5);
        world.cast("sapphiron_frost_breath");
        // The nearest zombie takes 4 on cast (20 to 16) and gets f_19597_ at amplifier 5.
        assertEquals(16F, a.m_21223_(), 1e-4);
        assertEquals(5, a.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(2 * (8 * 2 + 9), count(Blocks.f_50354_, -2, 63, 3, 5, 68, 7));
        world.tick(50);
        // By tick 50 the breath has hit the far golem for 24 and set its m_146888_ to 60. Neither
        // zombie has taken more damage.
        assertEquals(76F, far.m_21223_(), 1e-4);
        assertEquals(60, far.m_146888_());
        assertEquals(16F, a.m_21223_(), 1e-4);
        assertEquals(16F, b.m_21223_(), 1e-4);
        world.tick(90);
        // By tick 140 every f_50354_ block in the box has been removed.
        assertEquals(0, count(Blocks.f_50354_, -2, 63, 3, 5, 68, 7));
    }

    @Test
    void sharedSentenceSplitsItsPoolBetweenEveryoneInTheCircle() {
        LivingEntity marked = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        LivingEntity beside = world.spawn("minecraft:iron_golem", 2.5, 5.5);
        world.cast("shared_sentence");
        world.tick(59);
        assertEquals(100F, marked.m_21223_());
        world.tick(1);
        // At tick 60, with two golems inside the circle, each takes 15.
        assertEquals(85F, marked.m_21223_(), 1e-4);
        assertEquals(85F, beside.m_21223_(), 1e-4);
    }

    @Test
    void soakTowersLeftUnsoakedExplode() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        world.cast("soak_towers");
        world.tick(80);
        // By tick 80 three towers have exploded, and the golem has lost 14 in all.
        assertEquals(3, sounds("minecraft:entity.generic.explode"));
        assertEquals(86F, golem.m_21223_(), 1e-4);
    }

    @Test
    void soulTetherBurnsBothEndsPastTheSlackHitsWhatCrossesAndReelsThemIn() {
        LivingEntity first = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        LivingEntity second = world.spawn("minecraft:iron_golem", 6.5, 5.5);
        LivingEntity crosser = world.spawn("minecraft:zombie", 3.5, 20.5);
        world.cast("soul_tether");
        // The two golems, 6 blocks apart, each take 2 × 0.8 on cast.
        assertEquals(100F - 2 * 0.8F, first.m_21223_(), 1e-4);
        assertEquals(100F - 2 * 0.8F, second.m_21223_(), 1e-4);
        crosser.m_6034_(3.5, 64, 5.5);
        world.tick(5);
        // A zombie moved onto the tether between them takes 4 within 5 ticks.
        assertEquals(16F, crosser.m_21223_(), 1e-4);
        // By then the two ends have been reeled in to less than 5.5 apart.
        assertTrue(first.m_20270_(second) < 5.5F);
    }

    @Test
    void sulfurasSmashHitsTheImpactThenAWaveIgnitesWhatItReaches() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        LivingEntity zombie = world.spawn("minecraft:zombie", 0.5, 9.5);
        world.cast("sulfuras_smash");
        // The impact deals 14 to the golem at z 5.5, and the zombie at 9.5 is untouched at cast
        // time.
        assertEquals(86F, golem.m_21223_(), 1e-4);
        assertEquals(20F, zombie.m_21223_());
        world.tick(10);
        assertEquals(13F, zombie.m_21223_(), 1e-4);
        // The wave reaches the zombie by tick 10, dealing 7 and setting m_20094_ above zero. The
        // golem is not hit a second time.
        assertTrue(zombie.m_20094_() > 0);
        assertEquals(86F, golem.m_21223_(), 1e-4);
    }

    @Test
    void summonSpawnsAnOwnedFireResistantMobInFront() {
        world.cast("summon");
        Mob pig = entities(Mob.class).get(0);
        assertEquals("minecraft:pig", pig.m_6095_().toString());
        // The pig is spawned about 3.5 blocks in front, give or take 1.5.
        assertEquals(3.5, pig.m_20189_(), 1.5);
        assertEquals(world.caster.m_20148_(), pig.getPersistentData().m_128342_(SummonSpellTemplate.SUMMON_OWNER_KEY));
        // It carries the caster's UUID as owner, and its f_19607_ effect has a duration of 1220.
        assertEquals(1220, pig.m_21124_(MobEffects.f_19607_).m_19557_());
    }

    @Test
    void theBoxWallBreaksOnWhatTouchesItAndSlowsIt() {
        // The wall halves the zombie from 20 to 10, applies f_19597_ at amplifier 5, and plays the
        // glass-break sound exactly once.
        LivingEntity zombie = world.spawn("minecraft:zombie", 3.77, 2.88); // mid-wall of the first chord
        world.cast("the_box");
        assertEquals(10F, zombie.m_21223_(), 1e-4);
        assertEquals(5, zombie.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(1, sounds("minecraft:block.glass.break"));
    }

    @Test
    void trenchDashMovesTheCasterHitsOnceAndItsWallsComeDown() {
        LivingEntity zombie = world.spawn("minecraft:zombie", 0.5, 4.5);
        world.cast("trench_dash");
        world.tick(10);
        // At tick 10 f_50334_ walls stand along the dash.
        assertTrue(count(Blocks.f_50334_, -2, 64, 0, 2, 65, 10) > 0);
        world.tick(30);
        assertEquals(8.5, world.caster.m_20189_(), 1e-6);
        assertEquals(16F, zombie.m_21223_(), 1e-4);
        // By tick 40 the caster ends at z 8.5, the zombie has been hit exactly once (20 to 16),
        // and the walls are gone.
        assertEquals(0, count(Blocks.f_50334_, -2, 64, 0, 2, 65, 10));
    }

    @Test
    void valkyrAbductionGrabsAndCarriesTheTargetUpAndAway() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        world.cast("valkyr_abduction");
        // The grab deals 3 on cast. Within 20 ticks the golem has been carried above y 65.5 and
        // past z 7.5.
        assertEquals(97F, golem.m_21223_(), 1e-4);
        world.tick(20);
        assertTrue(golem.m_20186_() > 65.5);
        assertTrue(golem.m_20189_() > 7.5);
    }

    @Test
    void waterfowlDanceLeapsThenLungesAndSlashesWithBleed() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 3.5);
        world.cast("waterfowl_dance");
        assertTrue(world.caster.m_21023_(MobEffects.f_19591_));
        // The leap gives the caster f_19591_ and an upward velocity of exactly 0.9.
        assertEquals(0.9, world.caster.m_20184_().f_82480_, 1e-6);
        world.tick(86);
        // After 86 ticks the lunge and bleed have taken more than 18 from the golem.
        assertTrue(golem.m_21223_() < 100F - 6 * 3F);
    }

    @Test
    void whisperFourthShotHitsTheFirstTargetThenPiercesAllOnTheFourth() {
        LivingEntity near = world.spawn("minecraft:iron_golem", 0.5, 4.5);
        LivingEntity behind = world.spawn("minecraft:iron_golem", 0.5, 8.5);
        // Each of the first three shots, 11 ticks apart, hits only the near golem for 6, from 100
        // to 82.
        for (int shot = 0; shot < 3; shot++) {
            world.cast("whisper_fourth_shot");
            world.tick(11);
        }
        assertEquals(82F, near.m_21223_(), 1e-4);
        assertEquals(100F, behind.m_21223_());
        world.cast("whisper_fourth_shot");
        // The fourth shot pierces and deals 18 to both golems in line.
        assertEquals(64F, near.m_21223_(), 1e-4);
        assertEquals(82F, behind.m_21223_(), 1e-4);
    }

    @Test
    void windWallDestroysOthersProjectilesAndLetsTheCastersOwnThrough() {
        // Builds a bare projectile type so the test can put two projectiles in front of the
        // caster. Only the second gets the caster through m_5602_.
        EntityType<Projectile> type = new EntityType<>(Projectile::new, 0.25F, 0.25F, 0F);
        Projectile foreign = type.m_20615_(world.level);
        Projectile own = type.m_20615_(world.level);
        foreign.m_6034_(0.5, 65, 3);
        own.m_6034_(1.5, 65, 3);
        own.m_5602_(world.caster);
        world.level.m_7967_(foreign);
        world.level.m_7967_(own);
        world.cast("wind_wall");
        assertTrue(foreign.m_213877_());
        // Right after the cast, the foreign projectile reports m_213877_ as true and the caster's
        // own does not.
        assertFalse(own.m_213877_());
    }

    @Test
    void xMoundRisesHurtsAlongItsArmsAndSinksAway() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        world.cast("x_mound");
        world.tick(20);
        assertEquals(Blocks.f_50652_, world.level.m_8055_(new BlockPos(2, 64, 7)).m_60734_());
        // Arm Width 2 adds a column beside the (+1, +1) arm's first cell, across it.
        assertEquals(Blocks.f_50652_, world.level.m_8055_(new BlockPos(0, 64, 7)).m_60734_());
        // By tick 20 the mound has risen and the golem has lost at least 4.
        assertTrue(golem.m_21223_() <= 96F);
        world.tick(180);
        // By tick 200 no f_50652_ block is left in the area.
        assertEquals(0, count(Blocks.f_50652_, -9, 63, -3, 10, 70, 14));
    }

    @Test
    void zeroKunaiTagsATargetThenFlashStepsThroughEachLandingPoint() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 5.5);
        world.cast("zero_kunai");
        world.tick(5);
        // The tag lands by tick 5 and deals 4.
        assertEquals(96F, golem.m_21223_(), 1e-4);
        world.tick(40);
        assertEquals(82F, golem.m_21223_(), 1e-4);
        // By tick 45 the flash steps have brought the golem to 82, and the caster has ended up
        // past z 14.
        assertTrue(world.caster.m_20189_() > 14);
    }
}
