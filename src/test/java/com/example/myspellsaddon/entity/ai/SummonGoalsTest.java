/*
 * Casts the summon template through TestWorld with a summoned pig owned by the caster, then checks
 * its lifetime, how it chooses targets from the owner's fights, its ranged casting, and that it
 * joins a level whose other listeners cancel joins. The summon helper lays string overrides over
 * the template defaults before casting, then finds the pig by type in a box around the origin. The
 * static refuseJoins flag is shared by every test through one listener.
 */
package com.example.myspellsaddon.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestWorld;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.Test;

/** The goals and spawn protection that the summon template gives a summoned pig owned by the caster. */
class SummonGoalsTest {
    /**
     * Read by the listener below, which stays on the bus for the class's lifetime, so any test
     * that sets it must clear it.
     */
    private static boolean refuseJoins;

    static {
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> {
            // While the flag is set, every join event on the bus is cancelled, plain spawns
            // included.
            if (refuseJoins) event.setCanceled(true);
        });
    }

    private final TestWorld world = new TestWorld();

    private Mob summon(String... keysAndValues) {
        SpellMakerTemplate template = SpellMakerTemplates.get("summon").orElseThrow();
        ParamValues values = ParamValues.defaultsFor(template);
        // Arguments come as key, value pairs, so an odd count indexes past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) values.setRaw(keysAndValues[i], keysAndValues[i + 1]);
        template.cast(world.level, world.caster, values);
        // The box spans -8 to 8 on x and z and 60 to 70 on y. get(0) throws if no pig is found
        // there.
        return world.level.m_6443_(Mob.class, new AABB(-8, 60, -8, 8, 70, 8),
                m -> m.m_6095_().toString().equals("minecraft:pig")).get(0);
    }

    @Test
    void theSummonDespawnsAfterItsDuration() {
        Mob pig = summon();
        // 1199 ticks pass the first check and the 1200th flips the second, so the default duration
        // ends exactly at tick 1200.
        world.tick(1199);
        assertTrue(pig.m_6084_());
        world.tick(1);
        assertTrue(pig.m_213877_());
    }

    @Test
    void theSummonAggroesOnANearbyHostileWalksUpAndHitsItForItsOwner() {
        // Spawned before the summon so the pig can pick it on its first tick.
        LivingEntity zombie = world.spawn("minecraft:zombie", 0.5, 12.5);
        Mob pig = summon();
        world.tick(1);
        assertSame(zombie, pig.m_5448_());
        world.tick(40);
        assertEquals(16F, zombie.m_21223_(), 1e-4);
        assertSame(world.caster, zombie.m_21188_());
        assertTrue(pig.m_20189_() > 9);
    }

    @Test
    void aRangedSummonCastsAtItsTargetFromWhereItStandsSparingItsOwner() {
        LivingEntity zombie = world.spawn("minecraft:zombie", 0.5, 12.5);
        // With castCooldownTicks at 20, casts land on ticks 1 and 21. Each takes 6 from the
        // zombie's read value: 20 to 14, then 14 to 8.
        Mob pig = summon("rangedCast", "true", "fakeMelee", "false", "castCooldownTicks", "20"); // ranged casting is off by default
        // Kept so the last assertion can show the pig did not move while casting.
        double z = pig.m_20189_();
        world.caster.m_6021_(0.5, 64, 11.5); // inside the blast: the owner is spared
        world.tick(2);
        assertEquals(14F, zombie.m_21223_(), 1e-4);
        // The caster's value stays at 20, so the blast skips its owner.
        assertEquals(20F, world.caster.m_21223_());
        world.tick(18); // the first cast was at tick 1, the next is at tick 21
        assertEquals(14F, zombie.m_21223_(), 1e-4);
        world.tick(1);
        assertEquals(8F, zombie.m_21223_(), 1e-4);
        assertEquals(z, pig.m_20189_(), 1e-6);
    }

    @Test
    void theSummonAttacksWhatItsOwnerAttacks() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 6.5, 3.5);
        Mob pig = summon();
        world.tick(1); // the owner has lived a tick, as any player who can fight has
        // The caster is both entities of the source here, so the golem is the owner's victim.
        golem.m_6469_(world.level.m_269111_().m_269104_(world.caster, world.caster), 1F);
        world.tick(1);
        assertSame(golem, pig.m_5448_());
    }

    @Test
    void theSummonAttacksWhatAttackedItsOwner() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", -6.5, 3.5);
        Mob pig = summon();
        world.tick(1); // the owner has lived a tick, as any player who can fight has
        // Reversed roles: the golem is both entities of the source and the caster takes the hit.
        world.caster.m_6469_(world.level.m_269111_().m_269104_(golem, golem), 1F);
        world.tick(1);
        assertSame(golem, pig.m_5448_());
    }

    @Test
    void summonsTakeTheOwnersFoeAndTheOwnersAttackerHitOnOneTickInTurn() {
        SpellMakerTemplate template = SpellMakerTemplates.get("summon").orElseThrow();
        ParamValues values = ParamValues.defaultsFor(template);
        // Two iron-golem summons, so two foes on the same tick can both be taken.
        values.setRaw("entityVisual", "minecraft:iron_golem");
        values.setRaw("summonCount", "2");
        template.cast(world.level, world.caster, values);
        world.tick(1);
        LivingEntity zombie = world.spawn("minecraft:zombie", 8.5, 0.5);
        LivingEntity vex = world.spawn("minecraft:vex", -7.5, 0.5);
        // The owner's foe and the owner's attacker are set on the same tick. Within 240 ticks both
        // must fall.
        zombie.m_6469_(world.level.m_269111_().m_269104_(world.caster, world.caster), 1F);
        world.caster.m_6469_(world.level.m_269111_().m_269104_(vex, vex), 1F);
        world.tick(240);
        assertFalse(zombie.m_6084_());
        assertFalse(vex.m_6084_());
    }

    @Test
    void aSummonJoinsTheLevelWhereAnotherListenerRefusesSpawns() {
        refuseJoins = true;
        // The finally clears the flag so the listener does not cancel joins in later tests.
        try {
            Mob pig = summon();
            assertFalse(pig.m_213877_());
            LivingEntity zombie = world.spawn("minecraft:zombie", 4.5, 4.5);
            // The zombie's own box comes back empty, so its plain spawn was cancelled while the
            // pig, checked just before, was not.
            assertTrue(world.level.m_45976_(LivingEntity.class, zombie.m_20191_()).isEmpty());
        } finally {
            refuseJoins = false;
        }
    }
}
