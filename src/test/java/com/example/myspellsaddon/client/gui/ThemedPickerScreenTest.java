/*
 * Opens a RegistryPickerScreen over the item registry through the Gui harness, then reads the
 * visible labels and drives the screen with clicks, typing, Enter and wheel turns. Each id the
 * picker hands back lands in the picked list.
 */
package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The shared picker's rules, on the registry picker: folded sections, search and Enter, scrolling. */
class ThemedPickerScreenTest {
    private final Gui gui = new Gui();
    /**
     * Filled only by the picker's callback, picked::add, so an empty list means nothing was
     * chosen.
     */
    private final List<ResourceLocation> picked = new ArrayList<>();

    private void open() {
        gui.mc.m_91152_(new RegistryPickerScreen(null, Component.m_237113_("Pick Item"), ForgeRegistries.ITEMS, picked::add));
    }

    @Test
    void sectionsFoldSearchOpensThemAndEnterPicksTheFirstMatch() {
        open();
        // The header shows its entry count in brackets, one item under myspellsaddon giving "(1)".
        // The leading mark differs between the folded and open states. The label list is the
        // failure message.
        assertTrue(gui.labels().contains("\u25b8 myspellsaddon (1)"), gui.labels().toString());
        assertFalse(gui.labels().contains("spell_grenade"));
        gui.click("\u25b8 myspellsaddon");
        assertTrue(gui.labels().contains("spell_grenade"));
        gui.click("\u25be myspellsaddon");
        assertFalse(gui.labels().contains("spell_grenade"));

        gui.click("Search");
        // Upper-case input still finds lower-case ids, so the filter ignores case.
        gui.type("STONE");
        assertEquals(List.of("cobblestone", "stone", "stone_bricks"),
                gui.labels().stream().filter(l -> l.contains("stone")).toList());
        // Enter picks the first filtered match, cobblestone, and the screen then reads as null.
        gui.enter();
        assertEquals(List.of(new ResourceLocation("minecraft:cobblestone")), picked);
        assertNull(gui.screen());
    }

    @Test
    void theWheelStopsAtTheEndsOfTheContent() {
        // A short window makes the open minecraft section taller than the view, so there is
        // something to scroll.
        gui.mc.guiHeight = 100;
        open();
        gui.click("\u25b8 minecraft");
        List<String> top = gui.labels();
        // A turn far past the content clamps at the bottom, so the extra -1 changes nothing and
        // 1000 back restores the exact top view.
        gui.wheel(-1000);
        List<String> bottom = gui.labels();
        assertFalse(bottom.equals(top));
        gui.wheel(-1);
        assertEquals(bottom, gui.labels());
        gui.wheel(1000);
        assertEquals(top, gui.labels());
    }
}
