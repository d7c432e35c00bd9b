/*
 * Drives the Add Effect picker through the Gui helper and checks what it shows and what it picks.
 * Before each test the picker opens with no parent, every category's sub-filter is set to All, and
 * every category is collapsed. The visible effect tiles are read by matching widget labels against
 * the display names of HybridSpellTemplate.availableComponents(). Picks land in picked through the
 * callback.
 */
package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Add Effect picker's rules: search and Enter, the sub-filter tabs, scrolling. */
class ComponentPickerScreenTest {
    private final Gui gui = new Gui();
    private final List<SpellMakerTemplate> picked = new ArrayList<>();
    /**
     * Maps display names to templates so tiles() can tell effect tiles from buttons and headers.
     * Collectors.toMap throws when two components share a display name, which would stop every
     * test here at construction.
     */
    private final Map<String, SpellMakerTemplate> byName = HybridSpellTemplate.availableComponents().stream()
            .collect(Collectors.toMap(SpellMakerTemplate::displayName, Function.identity()));
    private ComponentPickerScreen picker;

    @BeforeEach
    void open() {
        // The null parent is what the screen returns to when something is picked, so gui.screen()
        // reads null afterwards; each chosen template is appended to picked.
        picker = new ComponentPickerScreen(null, picked::add);
        gui.mc.m_91152_(picker);
        // Expands first so every category's sub-filter tabs are on screen for allTabs, because the
        // picker keeps its tabs between openings; Collapse All then gives each test the same
        // folded start.
        gui.click("Expand All");
        gui.allTabs();
        gui.click("Collapse All");
    }

    private List<SpellMakerTemplate> tiles() {
        // Keeps only labels equal to a component's display name, in screen order.
        return gui.labels().stream().filter(byName::containsKey).map(byName::get).toList();
    }

    @Test
    void searchKeepsTheMatchesOpenAndEnterAddsTheFirst() {
        gui.enter();
        assertSame(picker, gui.screen(), "Enter with no search picks nothing");

        gui.click("Search");
        gui.type("qqq");
        assertTrue(tiles().isEmpty());
        // Presses the key Gui.setText uses to erase one character, once per letter of "qqq", so
        // the box is empty before the next search.
        for (int i = 0; i < 3; i++) gui.screen().m_7933_(259, 0, 0);
        gui.type("SHATTER");
        // Collapsed categories open while searching; the match is by name or id, any case.
        assertEquals(List.of("gruul_shatter"), tiles().stream().map(SpellMakerTemplate::id).toList());
        gui.enter();
        assertEquals(List.of("gruul_shatter"), picked.stream().map(SpellMakerTemplate::id).toList());
        assertNull(gui.screen(), "picking returns to the parent");
    }

    @Test
    void subFilterTabsSplitAMixedCategory() {
        // The boss category is the one this test relies on to mix both kinds of effect, so its
        // tabs have something to split.
        gui.click("\u25b8 " + TemplateCategory.BOSS.displayName());
        List<SpellMakerTemplate> all = tiles();
        assertTrue(all.stream().allMatch(t -> t.category() == TemplateCategory.BOSS));
        long visual = all.stream().filter(SpellMakerTemplate::usesVisualOrEntity).count();
        assertTrue(visual > 0 && visual < all.size());
        // The All tab's label carries the category's tile count, e.g. "All (12)" for twelve tiles.
        assertTrue(gui.labels().contains("All (" + all.size() + ")"));

        gui.click("Projectile / Visual (" + visual + ")");
        assertEquals(visual, tiles().size());
        assertTrue(tiles().stream().allMatch(SpellMakerTemplate::usesVisualOrEntity));
        gui.click("Particle / Scripted");
        assertEquals(all.size() - visual, tiles().size());
        assertFalse(tiles().stream().anyMatch(SpellMakerTemplate::usesVisualOrEntity));
        // Matched by prefix because the label ends with the count.
        gui.click("All (");
        assertEquals(all.size(), tiles().size());
    }

    @Test
    void theWheelStopsAtTheEndsOfTheContent() {
        // A shorter GUI height, with the picker set again so it lays out for 240, keeps the
        // collapsed list fitting while the expanded one overflows.
        gui.mc.guiHeight = 240;
        gui.mc.m_91152_(picker);
        List<String> collapsed = gui.labels();
        gui.wheel(-3);
        assertEquals(collapsed, gui.labels(), "nothing to scroll while everything fits");

        gui.click("Expand All");
        List<String> top = gui.labels();
        // Two hundred notches is far more than the content needs, so this reaches the end; the
        // single extra notch and the climb back check that scrolling clamps at both ends.
        gui.wheel(-200);
        List<String> bottom = gui.labels();
        assertFalse(bottom.equals(top));
        gui.wheel(-1);
        assertEquals(bottom, gui.labels(), "no further than the end");
        gui.wheel(200);
        assertEquals(top, gui.labels(), "no further than the top");
    }
}
