/*
 * Lists the spell files returned by SpellJsonIO.listSpellFiles, one row each with a Delete button
 * that takes two clicks. A file the user picks goes to onLoaded only if it reads and matches
 * expectedTemplate. The m_7856_ override builds the fixed Cancel and folder buttons. refreshRows
 * owns every per-row and arrow widget through rowButtons, and it rebuilds them whenever scroll,
 * files or armedDelete changes. Feedback goes only through note, which pick and onDeleteClicked
 * set and the render override prints under the list.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lists the spell .json files in config/cc spells lib/ and loads the one chosen. */
class SpellFilePickerScreen extends Screen {
    private static final int PANEL_WIDTH = 260;
    private static final int VISIBLE_ROWS = 10;
    private static final int ROW_HEIGHT = 14;
    private static final int LIST_TOP = 40;

    private final Screen parent;
    private final SpellMakerTemplate expectedTemplate;
    private final Consumer<SpellJsonIO.ImportedSpell> onLoaded;

    private File[] files = new File[0];
    private int scroll = 0;
    private String note = "";
    /** A Delete click arms exactly one file until confirmed or another is touched. */
    private File armedDelete = null;
    private final List<Button> rowButtons = new ArrayList<>();

    SpellFilePickerScreen(Screen parent, SpellMakerTemplate expectedTemplate,
            Consumer<SpellJsonIO.ImportedSpell> onLoaded) {
        super(Component.m_237113_("Import Spell .json"));
        this.parent = parent;
        this.expectedTemplate = expectedTemplate;
        this.onLoaded = onLoaded;
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        rowButtons.clear();
        files = SpellJsonIO.listSpellFiles();

        int x = left();
        int y = top();
        m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> m_7379_())
                .style(ThemedButton.Style.DANGER).bounds(x, y, 60, 16).build());
        m_142416_(ThemedButton.themed(Component.m_237113_("Open Folder Location"),
                        b -> Util.m_137581_().m_137644_(SpellJsonIO.sharedSpellsDirectory()))
                .bounds(x + PANEL_WIDTH - 140, y, 140, 16).build());

        refreshRows();
    }

    /** Rebuilds the visible rows + scroll buttons for the current scroll offset. */
    private void refreshRows() {
        // Only widgets in rowButtons are removed, so Cancel and Open Folder Location survive
        // scrolling and deletes.
        for (Button b : rowButtons) m_169411_(b);
        rowButtons.clear();

        int x = left();
        int listTop = top() + LIST_TOP;
        // Example: 13 files give maxScroll 3, and with scroll 3, rows is min(10, 13 - 3) = 10,
        // showing indexes 3 to 12. With no files, maxScroll, scroll and rows are all 0, so no rows
        // are built.
        int maxScroll = Math.max(0, files.length - VISIBLE_ROWS);
        scroll = Math.min(scroll, maxScroll);
        int rows = Math.min(VISIBLE_ROWS, files.length - scroll);
        int delWidth = 44;
        // rowWidth is 260 - 20 - 44 - 2 = 194, so each Delete button spans x + 196 to x + 240 and
        // leaves room for the 18-wide arrows at x + 242.
        int rowWidth = PANEL_WIDTH - 20 - delWidth - 2;

        for (int i = 0; i < rows; i++) {
            File file = files[scroll + i];
            int rowY = listTop + i * ROW_HEIGHT;
            // Strips a trailing .json in any letter case, so Fireball.JSON is labelled Fireball.
            String label = file.getName().replaceFirst("(?i)\\.json$", "");
            Button row = ThemedButton.themed(Component.m_237113_(label), b -> pick(file))
                    .style(ThemedButton.Style.PRIMARY).bounds(x, rowY, rowWidth, ROW_HEIGHT - 1).build();
            rowButtons.add(row);
            m_142416_(row);

            boolean armed = file.equals(armedDelete);
            Button del = ThemedButton.themed(Component.m_237113_(armed ? "Sure?" : "Delete")
                    .m_130940_(armed ? ChatFormatting.RED : ChatFormatting.GRAY), b -> onDeleteClicked(file))
                    .style(ThemedButton.Style.DANGER)
                    .bounds(x + rowWidth + 2, rowY, delWidth, ROW_HEIGHT - 1).build();
            rowButtons.add(del);
            m_142416_(del);
        }

        if (maxScroll > 0) {
            Button up = ThemedButton.themed(Component.m_237113_("^"), b -> {
                scroll = Math.max(0, scroll - 1);
                refreshRows();
            }).bounds(x + PANEL_WIDTH - 18, listTop, 18, ROW_HEIGHT).build();
            // ThemedButton reads this same flag, so the up arrow is drawn in its disabled colors
            // at the top of the list.
            up.f_93623_ = scroll > 0;
            rowButtons.add(up);
            m_142416_(up);

            Button down = ThemedButton.themed(Component.m_237113_("v"), b -> {
                scroll = Math.min(maxScroll, scroll + 1);
                refreshRows();
            }).bounds(x + PANEL_WIDTH - 18, listTop + VISIBLE_ROWS * ROW_HEIGHT - ROW_HEIGHT, 18, ROW_HEIGHT).build();
            down.f_93623_ = scroll < maxScroll;
            rowButtons.add(down);
            m_142416_(down);
        }
    }

    /**
     * The first click on a file arms it and shows a prompt, and a second click on that same file
     * deletes it. A Delete click on a different file moves the arming there instead.
     */
    private void onDeleteClicked(File file) {
        if (file.equals(armedDelete)) {
            armedDelete = null;
            boolean ok = file.delete();
            note = ok ? "Deleted " + file.getName() : "Couldn't delete " + file.getName();
            // Re-lists whether or not the delete worked, and refreshRows then pulls scroll back if
            // the list shrank.
            files = SpellJsonIO.listSpellFiles();
            refreshRows();
        } else {
            armedDelete = file;
            note = "Click 'Sure?' again to delete " + file.getName();
            refreshRows();
        }
    }

    /**
     * An unreadable file or a templateId that differs from expectedTemplate.id() only sets a note
     * and keeps the picker open. On success the callback runs before the parent screen is
     * restored.
     */
    private void pick(File file) {
        SpellJsonIO.ImportedSpell imported = SpellJsonIO.readSpellFile(file);
        if (imported == null) {
            note = "Couldn't read that file.";
            return;
        }
        if (!expectedTemplate.id().equals(imported.templateId())) {
            note = "That file is for '" + imported.templateId() + "', not this template.";
            return;
        }
        onLoaded.accept(imported);
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each call moves one row by the sign of delta, whatever its size. This line stops at 0,
        // and refreshRows clamps the upper end.
        scroll = Math.max(0, scroll - (int) Math.signum(delta));
        refreshRows();
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int x = left();
        int y = top();
        // top() centers a 204-pixel block, and the panel starts 16 pixels higher to hold the
        // title, with drawPanel adding a 4-pixel margin around it.
        ThemedPickerScreen.drawPanel(g, x, y - 16, PANEL_WIDTH, 214);
        g.m_280653_(f_96547_, f_96539_, x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        if (files.length == 0) {
            g.m_280653_(f_96547_, Component.m_237113_("No .json files in config/cc spells lib/"),
                    x + PANEL_WIDTH / 2, y + LIST_TOP + 10, 0xAAAAAA);
        }
        if (!note.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237113_(note).m_130940_(ChatFormatting.YELLOW),
                    x + PANEL_WIDTH / 2, y + LIST_TOP + VISIBLE_ROWS * ROW_HEIGHT + 6, 0xFFFF55);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private int left() {
        return (f_96543_ - PANEL_WIDTH) / 2;
    }

    private int top() {
        return (f_96544_ - 204) / 2;
    }
}
