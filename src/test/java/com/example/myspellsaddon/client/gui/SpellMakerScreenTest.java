/*
 * Drives the Spell Maker screen through the Gui helper as a player would, one test per job from
 * opening it with K to binding a spell, followed by checks of section grouping and scrolling. Each
 * test starts with an empty shared spells folder and the maker opened by a key press. Results are
 * read back either through Export, which writes spell.json when the name is blank, or from the
 * scroll that Craft leaves in the caster's main hand. Each effect in a design is keyed as
 * templateId#index, and each of its values as that key, two underscores and the param name.
 */
package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Spell Maker driven as a player would: one test a job, then the rules the jobs rest on. */
class SpellMakerScreenTest {
    private final Gui gui = new Gui();

    @BeforeEach
    void openIt() {
        // Clearing the folder keeps earlier tests' exports out of the Import list and out of what
        // exported() reads.
        for (File file : SpellJsonIO.sharedSpellsDirectory().listFiles()) file.delete();
        gui.openSpellMaker();
    }

    /** The design as Export writes it (a blank name exports to spell.json). */
    private ParamValues exported() {
        gui.click("Export .json");
        // Wraps the file's raw param map so getRaw and getString read the stored strings exactly
        // as the Spell Maker wrote them.
        return new ParamValues(SpellJsonIO.readSpellFile(new File(SpellJsonIO.sharedSpellsDirectory(), "spell.json")).params());
    }

    private ItemStack craft() {
        gui.click("Craft");
        // The crafted scroll is read from the caster's main hand.
        return gui.world.caster.m_21205_();
    }

    @Test
    void j1TheKeyOpensTheSpellMakerInGame() {
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("myspellsaddon:spell_grenade")));
        SpellMakerScreen maker = assertInstanceOf(SpellMakerScreen.class, gui.screen());
        gui.click("+ Add Effect");
        // Sends the same key event openSpellMaker uses while the picker is open; the picker must
        // stay the current screen.
        gui.mc.f_91068_.m_90893_(0L, 75, 0, 1, 0);
        gui.mc.m_91398_();
        assertInstanceOf(ComponentPickerScreen.class, gui.screen(), "K in an open screen opens nothing");
        gui.click("Cancel");
        assertSame(maker, gui.screen());
    }

    @Test
    void j2EffectsAreAddedThroughThePicker() {
        gui.click("+ Add Effect");
        gui.click("Collapse All");
        gui.click("\u25b8 " + TemplateCategory.BOSS.displayName());
        // The Projectile / Visual tab is chosen so that Frost Breath is among the boss tiles
        // shown.
        gui.click("Projectile / Visual");
        gui.click("Sapphiron's Frost Breath");
        gui.addEffect("kunai");
        gui.click("+ Add Effect");
        gui.click("Expand All");
        gui.click("Summon");
        // Effects are numbered by the order they were added, starting at 0, and activeComponents
        // lists them comma-separated in that order.
        assertEquals(List.of("sapphiron_frost_breath#0", "zero_kunai#1", "summon#2"),
                List.of(exported().getString("activeComponents", "").split(",")));
        assertTrue(gui.labels().containsAll(List.of("Sapphiron's Frost Breath", "Zero's Kunai Flash", "Summon")));
    }

    @Test
    void j3EditingAnEffectLandsInTheDesign() {
        gui.addEffect("hateful");
        gui.setText("Damage Per Strike", "25");
        // One click on the school button moves it from evocation to nature, as the exported value
        // below shows; one click on the OFF toggle stores true.
        gui.click("School: evocation");
        gui.click("Damage Over Time: OFF");
        // unfold only clicks a folded header, so General and Sounds end up open whatever folds an
        // earlier opening left behind.
        gui.unfold("General");
        gui.unfold("Sounds");
        gui.click("\u25be General");
        assertFalse(gui.labels().contains("Damage Per Strike"), "a folded section hides its cells");
        gui.click("\u25b8 General");
        // The plus button adds an extra cast sound slot: extraCastSoundCount goes from 0 to 1 and
        // the Cast Sound 2 cells appear.
        gui.click("+");
        assertTrue(gui.labels().contains("Cast Sound 2 Volume"));
        ParamValues v = exported();
        // Typed text is stored as typed, e.g. "25" rather than "25.0".
        assertEquals("25", v.getRaw("hateful_strike#0__damage", ""));
        assertEquals("irons_spellbooks:nature", v.getRaw("hateful_strike#0__school", ""));
        assertEquals("true", v.getRaw("hateful_strike#0__damageOverTime", ""));
        assertEquals("1", v.getRaw("hateful_strike#0__extraCastSoundCount", ""));

        // The minus button takes the slot away again, hiding its cells.
        gui.click("-");
        assertFalse(gui.labels().contains("Cast Sound 2 Volume"));
        gui.addEffect("gruul");
        // Switching back to the first effect's tab shows the 25 typed earlier, because each
        // effect's values live under their own key prefix.
        gui.click("Hateful Strike");
        assertEquals("25", gui.value("Damage Per Strike"), "each tab keeps its own values");
        gui.click("Remove Effect");
        // Removing the first effect leaves gruul_shatter#1: the remaining effect keeps its index
        // and is not renumbered.
        assertEquals("gruul_shatter#1", exported().getString("activeComponents", ""));
        assertFalse(gui.labels().contains("Hateful Strike"));
    }

    @Test
    void j4RegistryValuesArePicked() {
        gui.addEffect("summon");
        gui.unfold("Sounds");
        gui.unfold("Visuals");
        gui.unfold("Particles");
        // A value button opens a registry picker; typing in Search and pressing Enter takes the
        // first match, here zombie.
        gui.click("Entity: pig");
        gui.click("Search");
        gui.type("zombie");
        gui.enter();
        gui.click("Cast Sound (optional)");
        gui.click("Search");
        gui.type("blaze.shoot");
        gui.enter();
        // The particle cell sits lower in the tab, so the view is scrolled down before clicking it
        // and back up before the visual item.
        gui.wheel(-10);
        gui.click("Cast Particle");
        gui.click("Search");
        gui.type("flame");
        gui.enter();
        assertTrue(gui.labels().contains("Cast Particle: flame"));
        gui.wheel(10);
        gui.click("Cast Visual Item: snowball");
        // Clicks the first unlabelled widget in the item picker, which the assertions below show
        // to be the spell_grenade tile.
        gui.click(gui.widgets().stream().filter(w -> w.m_6035_().getString().isEmpty()).findFirst().orElseThrow());
        gui.click("Cast Visual Item Model");
        // Ice Spear is the model from the resource pack that Gui writes into its own game folder.
        gui.click("Ice Spear");
        assertTrue(gui.labels().containsAll(List.of("Entity: zombie", "Cast Visual Item: spell_grenade",
                "Cast Visual Item Model: Ice Spear")), gui.labels().toString());
        ParamValues v = exported();
        assertEquals("minecraft:zombie", v.getRaw("summon#0__entityVisual", ""));
        assertEquals("minecraft:entity.blaze.shoot", v.getRaw("summon#0__castSound", ""));
        assertEquals("minecraft:flame", v.getRaw("summon#0__particle", ""));
        assertEquals("myspellsaddon:spell_grenade", v.getRaw("summon#0__mainVisual", ""));
        // The model is stored as the pack's namespace plus the path under models, without the
        // .json suffix.
        assertEquals("spears:spellmaker/ice_spear", v.getRaw("summon#0__mainVisualModel", ""));

        gui.click("Cast Visual Item: spell_grenade");
        // Search All Items widens the item picker so an ordinary block item such as packed_ice can
        // be found.
        gui.click("Search All Items");
        gui.click("Search");
        gui.type("packed");
        gui.enter();
        assertTrue(gui.labels().contains("Cast Visual Item: packed_ice"));
    }

    @Test
    void j5AnimationsAreStackedAndEdited() {
        gui.click("Animations (0)");
        gui.click("+ Add Animation");
        gui.click("Stomp");
        gui.click("+ Add Animation");
        gui.click("Cross Arms");
        // setText edits the first Delay and Stop At boxes, which belong to anim#0; the result
        // shows these values on that entry while Cross Arms keeps 0 and 0.
        gui.setText("Delay (ticks)", "15");
        gui.setText("Stop At (ticks)", "40");
        // Clicking an entry's animation name reopens the picker and replaces that entry's
        // animation, here Stomp with the T pose.
        gui.click("Stomp");
        gui.click("Search");
        gui.type("t pose");
        gui.enter();
        assertEquals(List.of(new CastAnimationStack.Entry("anim#0", "irons_spellbooks:cast_t_pose", 15, 40),
                new CastAnimationStack.Entry("anim#1", "irons_spellbooks:cross_arms", 0, 0)),
                CastAnimationStack.entries(exported()));
        // The last x button removes one entry, and the header's count drops from 2 to 1.
        gui.click(gui.last("x"));
        assertEquals(1, CastAnimationStack.entries(exported()).size());
        assertTrue(gui.labels().contains("Animations (1)"));
    }

    @Test
    void j6SidebarSettingsReachTheCraftedScroll() {
        gui.addEffect("hateful");
        gui.setText("Name", "Frost Lance");
        // One click turns fire into ice; two clicks on the level button take it from 1 through 2
        // to 3.
        gui.click("School: fire");
        gui.click("Level: 1");
        gui.click("Level: 2");
        gui.click("Morph: Default");
        gui.click("Search");
        gui.type("snowball");
        gui.enter();
        gui.click("Icon: Default");
        gui.click("Search");
        gui.type("packed");
        gui.enter();
        assertTrue(gui.labels().containsAll(List.of("School: ice", "Level: 3", "Morph: snowball", "Icon: packed_ice")));
        // The Icon choice is changed from packed_ice to andesite before crafting.
        gui.click("Icon: packed_ice");
        gui.click("Search");
        gui.type("andesite");
        gui.enter();

        ItemStack scroll = craft();
        assertNull(gui.screen(), "Craft closes the Spell Maker");
        assertEquals("Frost Lance", scroll.m_41786_().getString());
        assertEquals("irons_spellbooks:ice", CraftedSpellData.readValues(scroll).getRaw("school", ""));
        // The crafted scroll's icon item is the Morph choice, snowball, not the andesite picked
        // for Icon.
        assertEquals("minecraft:snowball", SpellIconUtil.getIconItem(scroll));
        // The level chosen in the sidebar becomes the level of the scroll's first spell.
        assertEquals(3, ISpellContainer.get(scroll).getSpellAtIndex(0).getLevel());

        gui.openSpellMaker();
        gui.click("Morph: Default");
        gui.click("Search");
        gui.type("snowball");
        gui.enter();
        // The x button clears the Morph choice back to Default.
        gui.click("x");
        assertTrue(gui.labels().contains("Morph: Default"));
        gui.click("Close");
        assertNull(gui.screen());
    }

    @Test
    void j7ExportWritesTheDesignIntoTheSharedFolder() {
        gui.addEffect("hateful");
        gui.setText("Name", "Frost Lance");
        // With a name set, Export writes "<Name>.json" into the shared folder and tells the caster
        // the path in a chat message.
        gui.click("Export .json");
        SpellJsonIO.ImportedSpell file = SpellJsonIO.readSpellFile(new File(SpellJsonIO.sharedSpellsDirectory(), "Frost Lance.json"));
        assertEquals("hybrid", file.templateId());
        assertEquals("Frost Lance", file.customName());
        // An untouched damage value is stored as the float's text, 10.0, unlike the typed "25" in
        // j3.
        assertEquals("10.0", file.params().get("hateful_strike#0__damage"));
        assertEquals("Exported to config/cc spells lib/Frost Lance.json",
                gui.world.caster.receivedMessages().get(0).getString());
        assertEquals(gui.mc.f_91074_, gui.world.caster);
    }

    @Test
    void j8ImportLoadsAChosenFile() {
        gui.addEffect("hateful");
        gui.setText("Damage Per Strike", "33");
        gui.setText("Name", "Frost Lance");
        gui.click("Export .json");
        gui.openSpellMaker();
        gui.click("Import .json");
        // Open Folder Location passes the shared folder to Util, and the test checks it through
        // lastOpenedFile.
        gui.click("Open Folder Location");
        assertEquals(SpellJsonIO.sharedSpellsDirectory(), Util.lastOpenedFile());
        // Clicking a file row loads it and returns to the Spell Maker with its name and values
        // filled in.
        gui.click("Frost Lance");
        assertInstanceOf(SpellMakerScreen.class, gui.screen());
        assertEquals("Frost Lance", gui.value("Name"));
        assertEquals("33", gui.value("Damage Per Strike"));
    }

    @Test
    void j9LoadHeldScrollTakesTheMainHandThenTheOffhand() {
        gui.addEffect("gruul");
        gui.setText("Name", "Off");
        gui.click("Morph: Default");
        gui.click("Search");
        gui.type("andesite");
        gui.enter();
        ItemStack off = craft();
        // The first scroll is moved to the offhand and the main hand emptied, so the next Craft
        // lands in the main hand.
        gui.world.caster.m_21008_(InteractionHand.OFF_HAND, off);
        gui.world.caster.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        gui.openSpellMaker();
        gui.addEffect("hateful");
        gui.setText("Name", "Main");
        // One click takes the level from 1 to 2.
        gui.click("Level: 1");
        gui.click("Icon: Default");
        gui.click("Search");
        gui.type("snowball");
        gui.enter();
        craft();

        gui.openSpellMaker();
        // With scrolls in both hands, Load Held Scroll takes the main hand's design.
        gui.click("Load Held Scroll (edit)");
        assertEquals("Main", gui.value("Name"));
        assertTrue(gui.labels().containsAll(List.of("Hateful Strike", "Level: 2", "Icon: snowball", "Morph: Default")));
        gui.world.caster.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With the main hand emptied, the same button loads the offhand scroll and replaces the
        // whole design, so the Hateful Strike tab is gone.
        gui.click("Load Held Scroll (edit)");
        assertEquals("Off", gui.value("Name"));
        assertTrue(gui.labels().containsAll(List.of("Gruul's Shatter", "Level: 1", "Morph: andesite")));
        assertFalse(gui.labels().contains("Hateful Strike"));
    }

    @Test
    void j12BindOffhandCopiesTheOffhandScrollsSpell() {
        gui.addEffect("hateful");
        gui.unfold("Bound Spell");
        gui.click("Bind Offhand");
        // With nothing in the offhand, the Bound Spell box stays empty.
        assertEquals("", gui.value("Bound Spell"), "an empty offhand binds nothing");
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        // A scroll holding the mod's crafted_spell at level 1; Bind Offhand copies its spell id
        // into the box and into the effect's spellId, and whether it casts is decided later in
        // SpellMakerUtil.tryBoundSpellOverride.
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell("myspellsaddon:crafted_spell"), 1, scroll);
        gui.world.caster.m_21008_(InteractionHand.OFF_HAND, scroll);
        gui.click("Bind Offhand");
        assertEquals("myspellsaddon:crafted_spell", gui.value("Bound Spell"));
        assertEquals("myspellsaddon:crafted_spell", exported().getRaw("hateful_strike#0__spellId", ""));
    }

    @Test
    void paramsFallIntoSectionsByKeyAndType() {
        gui.addEffect("summon");
        for (String section : List.of("General", "Sounds", "Visuals", "Damage Over Time", "Particles")) gui.unfold(section);
        List<String> headers = gui.labels().stream().filter(l -> l.startsWith("\u25be") || l.startsWith("\u25b8")).toList();
        // Each header shows its cell count for the summon effect, e.g. 19 cells under General.
        assertEquals(List.of("\u25be General (19)", "\u25be Sounds (4)", "\u25be Visuals (4)",
                "\u25be Damage Over Time (3)", "\u25be Particles (1)"), headers);
        gui.click("\u25be Visuals");
        assertFalse(gui.labels().stream().anyMatch(l -> l.startsWith("Entity") || l.startsWith("Cast Visual Item")));
        // Cast Damage Over Time stays on screen while Visuals is folded, so that toggle falls
        // under Damage Over Time rather than Visuals.
        assertTrue(gui.labels().contains("Cast Damage Over Time: OFF"));
        // Unfolding again matters because folds are kept between openings.
        gui.click("\u25b8 Visuals");
    }

    @Test
    void theWheelScrollsAnEffectNoFurtherThanItsEnd() {
        gui.mc.guiHeight = 240;
        // Setting the same screen again makes it lay out for the shorter height, so the effect's
        // cells overflow.
        gui.mc.m_91152_(gui.screen());
        gui.addEffect("hateful");
        List<String> top = gui.labels();
        gui.wheel(-50);
        List<String> bottom = gui.labels();
        // At the bottom, the last header, Bound Spell with two cells, is visible and the first
        // cell has scrolled off.
        assertTrue(bottom.stream().anyMatch(l -> l.endsWith("Bound Spell (2)")) && !bottom.contains("Damage Per Strike"), bottom.toString());
        gui.wheel(-1);
        assertEquals(bottom, gui.labels());
        gui.wheel(50);
        assertEquals(top, gui.labels());
    }
}
