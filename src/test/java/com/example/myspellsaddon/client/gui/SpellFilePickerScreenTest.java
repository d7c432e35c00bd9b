/*
 * Checks the Import file list that SpellJsonIO.importSpell opens for the hybrid template. Each
 * test writes files into the shared spells folder, either through SpellJsonIO.export or as raw
 * text, opens the list, and clicks rows through the Gui helper. A file made for another template
 * and one that does not parse both leave loaded empty, Delete takes a second click on the same
 * row, and both the wheel and the down arrow stop at the last file.
 */
package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Import list's rules: another template's file and a broken one are refused, Delete asks first, the list scrolls. */
class SpellFilePickerScreenTest {
    private final Gui gui = new Gui();
    private final List<SpellJsonIO.ImportedSpell> loaded = new ArrayList<>();

    @BeforeEach
    void emptyFolder() {
        // Emptying the shared folder first keeps files from earlier tests out of the list, where
        // they would add rows and shift the scroll checks.
        for (File file : SpellJsonIO.sharedSpellsDirectory().listFiles()) file.delete();
    }

    private void open() {
        // The parent is null and each file the list accepts is appended to loaded, which the tests
        // read to see whether anything loaded.
        SpellJsonIO.importSpell(null, SpellMakerTemplates.get("hybrid").orElseThrow(), loaded::add);
    }

    /** The Delete (or Sure?) button on the file's row. */
    private AbstractWidget deleteOf(String name) {
        // Finds the row's other button as the widget at the same height as the file's name button;
        // this relies on a row holding just those two widgets at one y.
        int y = gui.widget(name).m_252907_();
        return gui.widgets().stream().filter(w -> w.m_252907_() == y && w != gui.widget(name)).findFirst().orElseThrow();
    }

    @Test
    void anotherTemplatesFileAndABrokenOneAreNotLoaded() throws IOException {
        // Exported under the hateful_strike template id, so the hybrid list must refuse it even
        // though it is valid JSON.
        SpellJsonIO.export("hateful_strike", "Strike", Map.of("damage", "4"));
        Files.writeString(SpellJsonIO.sharedSpellsDirectory().toPath().resolve("Broken.json"), "{ not json");
        open();
        gui.click("Strike");
        gui.click("Broken");
        assertTrue(loaded.isEmpty());
        assertInstanceOf(SpellFilePickerScreen.class, gui.screen(), "the list stays open to say why");
    }

    @Test
    void deleteAsksSureOnTheLastRowTouched() {
        SpellJsonIO.export("hybrid", "Alpha", Map.of());
        SpellJsonIO.export("hybrid", "Beta", Map.of());
        open();
        // The first click only arms the button: its label turns to Sure? and the file stays on
        // disk.
        gui.click(deleteOf("Alpha"));
        assertEquals("Sure?", deleteOf("Alpha").m_6035_().getString());
        assertTrue(new File(SpellJsonIO.sharedSpellsDirectory(), "Alpha.json").exists());

        // Touching Beta's button moves the pending confirmation to Beta, so Alpha's label goes
        // back to Delete; the second click on Beta then deletes its file and row.
        gui.click(deleteOf("Beta"));
        assertEquals("Delete", deleteOf("Alpha").m_6035_().getString());
        gui.click(deleteOf("Beta"));
        assertFalse(new File(SpellJsonIO.sharedSpellsDirectory(), "Beta.json").exists());
        assertFalse(gui.labels().contains("Beta"));
        assertTrue(gui.labels().contains("Alpha"));
    }

    @Test
    void theListScrollsNoFurtherThanItsLastFile() {
        // The two-digit padding keeps text order the same as number order, e.g. Spell 02 before
        // Spell 10, which the visible-row checks depend on.
        for (int i = 0; i < 12; i++) SpellJsonIO.export("hybrid", String.format("Spell %02d", i), Map.of());
        open();
        // Ten rows fit at once: Spell 00 to Spell 09 show, Spell 10 does not.
        assertTrue(gui.labels().contains("Spell 09") && !gui.labels().contains("Spell 10"));
        gui.wheel(-5);
        // Five notches down ends with Spell 11 as the last row and Spell 01 scrolled off.
        assertTrue(gui.labels().contains("Spell 11") && !gui.labels().contains("Spell 01"));
        assertFalse(gui.widget("v").f_93623_, "the down arrow rests at the end");
        gui.wheel(5);
        assertTrue(gui.labels().contains("Spell 00"));
        gui.click("v");
        // The down arrow moves the window one row from the top: Spell 10 comes into view and Spell
        // 00 leaves.
        assertTrue(gui.labels().contains("Spell 10") && !gui.labels().contains("Spell 00"));
    }
}
