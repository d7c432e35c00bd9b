/*
 * Sends CraftSpellPacket through ModNetwork.CHANNEL and inspects the scroll it yields, then casts
 * that scroll by using the held item. design() builds two one-strike Hateful Strike components at
 * 10 and 20 ticks, plus a two-entry animation stack. Later tests compare damage, sounds and played
 * animations against the level time at which use began. Each test gets a fresh TestWorld whose
 * caster is put into Minecraft's f_91074_ before it runs and cleared after.
 */
package com.example.myspellsaddon.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.myspellsaddon.TestWorld;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.ClientSpellIconCache;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper.PlayedAnimation;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Craft button's packet through the channel to the server, and the crafted scroll's cast. */
class CraftAndCastTest {
    private TestWorld world;

    @BeforeEach
    void clientIsTheCaster() {
        world = new TestWorld();
        // Reset per test because each TestWorld makes a new caster.
        Minecraft.m_91087_().f_91074_ = world.caster;
    }

    @AfterEach
    void noClient() {
        Minecraft.m_91087_().f_91074_ = null;
    }

    /** Two single Hateful Strikes, 10 and 20 ticks in, and two stacked animations. */
    private static ParamValues design() {
        // Starts empty so only the keys set here end up in the design.
        ParamValues v = new ParamValues(Map.of());
        for (int delay : new int[]{10, 20}) {
            // addComponent returns the new component's key. Its settings are stored under that key
            // plus "__name".
            String key = HybridSpellTemplate.addComponent(v, "hateful_strike");
            v.setRaw(key + "__delayTicks", String.valueOf(delay));
            v.setRaw(key + "__strikes", "1");
            v.setRaw(key + "__castSound", "minecraft:entity.blaze.shoot");
        }
        // The slash plays from tick 0 and stops at 10. The stomp starts at 15 and stops 5 ticks
        // into its own run, at 20.
        CastAnimationStack.setStopAtTick(v, CastAnimationStack.add(v, "irons_spellbooks:instant_slash"), 10);
        String second = CastAnimationStack.add(v, "irons_spellbooks:stomp");
        CastAnimationStack.setDelay(v, second, 15);
        CastAnimationStack.setStopAtTick(v, second, 5);
        return v;
    }

    private static void craft(ParamValues v, String name, int hand, int level) {
        // In order: template id, values, custom name, hand (-1 for a new scroll, 0 to rewrite the
        // held one in these tests), spell level, then the two icon item ids.
        ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket("hybrid", v, name, hand, level, "minecraft:snowball", "minecraft:stone"));
    }

    private long use() {
        // Taken before use so animation times can be checked as offsets from it.
        long start = world.level.m_46467_();
        world.caster.m_21205_().m_41720_().m_7203_(world.level, world.caster, InteractionHand.MAIN_HAND);
        return start;
    }

    private int scrolls() {
        // Counts only stacks carrying a crafted design, so plain scrolls are ignored.
        return (int) world.caster.m_150109_().f_35974_.stream().filter(CraftedSpellData::hasData).count();
    }

    @Test
    void craftingPutsTheDesignOnANewScroll() {
        ClientSpellIconCache.put("myspellsaddon:crafted_spell", "");
        ParamValues v = design();
        craft(v, "Twin Strike", -1, 3);
        ItemStack scroll = world.caster.m_21205_();
        assertEquals(1, scrolls());
        assertEquals("Twin Strike", scroll.m_41786_().getString());
        assertEquals("minecraft:snowball", SpellIconUtil.getIconItem(scroll));
        assertEquals("hybrid", CraftedSpellData.readTemplateId(scroll));
        assertEquals(v.asMap(), CraftedSpellData.readValues(scroll).asMap());
        SpellData spell = ISpellContainer.get(scroll).getSpellAtIndex(0);
        assertEquals(3, spell.getLevel());
        assertEquals("myspellsaddon:crafted_spell", spell.getSpell().getSpellId());
        assertNull(ClientSpellIconCache.get(spell.getSpell().getSpellId()), "the server writes no client cache");
    }

    @Test
    void aNewScrollThatDoesNotFitDropsAtThePlayersFeet() {
        // Every slot holds a plain scroll, so the new one cannot be stored.
        world.caster.m_150109_().f_35974_.replaceAll(slot -> new ItemStack(ItemRegistry.SCROLL.get()));
        craft(design(), "Twin Strike", -1, 3);
        // Looks in the caster's box for item entities. Exactly one should be there, carrying the
        // hybrid design.
        List<ItemEntity> dropped = world.level.m_6443_(ItemEntity.class, world.caster.m_20191_(), e -> true);
        assertEquals(1, dropped.size());
        assertEquals("hybrid", CraftedSpellData.readTemplateId(dropped.get(0).m_32055_()));
    }

    @Test
    void anEffectBoundToTheCraftedSpellRunsItself() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 3.5);
        ParamValues v = new ParamValues(Map.of());
        String key = HybridSpellTemplate.addComponent(v, "hateful_strike");
        v.setRaw(key + "__strikes", "1");
        // Binding the component to the crafted spell's own id still deals the strike's damage: 100
        // to 85 after 20 ticks.
        v.setRaw(key + "__spellId", "myspellsaddon:crafted_spell");
        craft(v, "", -1, 1);
        use();
        world.tick(20);
        assertEquals(85F, golem.m_21223_(), 1e-4);
    }

    @Test
    void craftingWhileEditingOverwritesTheHeldScroll() {
        craft(design(), "Twin Strike", -1, 3);
        ItemStack held = world.caster.m_21205_();
        ParamValues edited = new ParamValues(Map.of());
        HybridSpellTemplate.addComponent(edited, "hateful_strike");
        // Hand 0 with the crafted scroll held rewrites that same stack with new values and level 5
        // instead of adding a scroll.
        craft(edited, "", 0, 5);
        assertEquals(1, scrolls());
        assertSame(held, world.caster.m_21205_());
        assertEquals(edited.asMap(), CraftedSpellData.readValues(held).asMap());
        assertFalse(held.m_41788_());
        assertEquals(5, ISpellContainer.get(held).getSpellAtIndex(0).getLevel());
    }

    @Test
    void castingTheScrollFiresEachComponentAfterItsDelayAndPlaysTheAnimationStack() {
        LivingEntity golem = world.spawn("minecraft:iron_golem", 0.5, 3.5);
        craft(design(), "Twin Strike", -1, 3);
        long start = use();
        // Nothing lands through tick 9. At tick 10 the first strike takes 10 plus 5% of 100, which
        // is 15.
        world.tick(9);
        assertEquals(100F, golem.m_21223_());
        world.tick(1);
        assertEquals(85F, golem.m_21223_(), 1e-4);
        world.tick(10);
        // The second strike: 10 plus 5% of the 85 left.
        assertEquals(85F - 14.25F, golem.m_21223_(), 1e-4);
        // Two blaze sounds, one from each component's castSound.
        assertEquals(2, world.level.playedSounds().stream()
                .filter(s -> s.sound().toString().equals("minecraft:entity.blaze.shoot")).count());
        List<PlayedAnimation> played = ClientSpellCastHelper.playedAnimations(world.caster);
        assertEquals(List.of(
                        new PlayedAnimation(new ResourceLocation("irons_spellbooks:instant_slash"), start, start + 10),
                        new PlayedAnimation(new ResourceLocation("irons_spellbooks:stomp"), start + 15, start + 20)),
                played.subList(played.size() - 2, played.size()));
    }

    @Test
    void aStopAtTickDoesNotStopALaterAnimationThatTookOver() {
        ParamValues v = new ParamValues(Map.of());
        // The slash's stop at 30 falls after the stomp took over at 15. The stomp's entry keeps -1
        // as its end, so that stop did not end it.
        CastAnimationStack.setStopAtTick(v, CastAnimationStack.add(v, "irons_spellbooks:instant_slash"), 30);
        CastAnimationStack.setDelay(v, CastAnimationStack.add(v, "irons_spellbooks:stomp"), 15);
        craft(v, "", -1, 1);
        long start = use();
        world.tick(40);
        List<PlayedAnimation> played = ClientSpellCastHelper.playedAnimations(world.caster);
        assertEquals(new PlayedAnimation(new ResourceLocation("irons_spellbooks:stomp"), start + 15, -1), played.get(played.size() - 1));
    }
}
