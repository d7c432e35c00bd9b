/*
 * Lets the player pick one spell effect template and hands it to a caller-supplied consumer before
 * returning to the parent screen. Templates from HybridSpellTemplate.availableComponents are
 * filtered by the search text, grouped by category and laid out as clickable rows. Every state
 * change (typing, toggling a category, switching a tab, scrolling) rebuilds the content widgets
 * from scratch. Expansion, sub-filter choice, scroll offset and search text live in static fields
 * shared by every instance, and the constructor resets only the search. Only widgets lying fully
 * inside the viewport are registered, so scrolling works by shifting row positions and laying out
 * again.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * "Add Effect" picker: effects grouped into collapsible {@link TemplateCategory}
 * sections (with a Projectile/Scripted sub-filter when both kinds exist), a
 * search box, and Enter to add the first match. Multi-column layout with a
 * themed scrollbar.
 */
public class ComponentPickerScreen extends Screen {

    // --- Layout --------------------------------------------------------------

    private static final int COLUMNS = 5;
    private static final int ROW_HEIGHT = 14;
    /**
     * Rows start 16px apart: a 14px row plus 2px of spacing.
     */
    private static final int ROW_STEP = ROW_HEIGHT + 2;
    private static final int GAP = 2;
    private static final int SCROLLBAR_WIDTH = 4;

    // --- Colors ----------------------------------------------------------------

    private static final int BACKDROP_COLOR = 0xF0101418;
    private static final int OUTLINE_COLOR = 0xFF454B52;
    private static final int MUTED_TEXT = 0xFF9AA4AF;

    /** Sub-filter tabs for categories that mix projectile and scripted effects. */
    private enum SubFilter {
        ALL("All", t -> true),
        PROJECTILE("Projectile / Visual", SpellMakerTemplate::usesVisualOrEntity),
        SCRIPTED("Particle / Scripted", t -> !t.usesVisualOrEntity());

        private final String label;
        private final Predicate<SpellMakerTemplate> test;

        SubFilter(String label, Predicate<SpellMakerTemplate> test) {
            this.label = label;
            this.test = test;
        }
    }

    // --- State -----------------------------------------------------------------

    /** Expanded categories; static, so they stay expanded across openings. */
    private static final Set<TemplateCategory> EXPANDED = EnumSet.noneOf(TemplateCategory.class);

    /** Selected sub-filter per category. */
    private static final Map<TemplateCategory, SubFilter> SUB_FILTER = new EnumMap<>(TemplateCategory.class);

    /**
     * Pixel offset of the content, static so it survives reopening the screen. rebuildContent
     * clamps it into 0..maxScroll.
     */
    private static int scroll = 0;
    /**
     * Reset to empty by each constructor and written by the search box responder on every edit.
     */
    private static String search = "";

    private final Screen parent;
    private final Consumer<SpellMakerTemplate> onPick;

    private EditBox searchBox;
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Largest valid scroll in pixels, recomputed by every rebuildContent. 0 means everything fits,
     * and the wheel event then falls through to the superclass.
     */
    private int maxScroll = 0;
    /** Full content height from the last layout pass; 0 means nothing matched. */
    private int contentHeight = 0;
    /** First match in layout order; Enter picks it. */
    private SpellMakerTemplate firstMatch;

    public ComponentPickerScreen(Screen parent, Consumer<SpellMakerTemplate> onPick) {
        super(Component.m_237113_("Add Effect"));
        this.parent = parent;
        this.onPick = onPick;
        search = "";
    }

    private int panelWidth() {
        // The panel is the screen width minus 10px on each side, capped at 900px. For example, a
        // 1000px screen gives 900 and a 500px screen gives 480.
        return Math.min(this.f_96543_ - 20, 900);
    }

    private int panelHeight() {
        // Leaves 10px above and below, matching the horizontal margin.
        return this.f_96544_ - 20;
    }

    private int startX() {
        return (this.f_96543_ - panelWidth()) / 2;
    }

    private int startY() {
        return (this.f_96544_ - panelHeight()) / 2;
    }

    /** Y of the header row: search box plus the Cancel button at its right. */
    private int headerY() {
        return startY() + 16;
    }

    private int viewportTop() {
        // Content begins 36px below headerY: the 16px header row, 2px, the 14px expand/collapse
        // row, 2px, then GAP.
        return headerY() + 16 + 2 + ROW_HEIGHT + 2 + GAP;
    }

    private int viewportBottom() {
        // Keeps a 6px margin between the last visible row and the panel's bottom edge.
        return startY() + panelHeight() - 6;
    }

    private int contentWidth() {
        // Leaves room at the right for the 4px scrollbar plus 4px of spacing, so content never
        // overlaps the track.
        return panelWidth() - 4 - SCROLLBAR_WIDTH;
    }

    @Override
    protected void m_7856_() {
        // Drops every previously added widget and empties the tracking list, so a repeated
        // initialisation starts from an empty screen instead of stacking duplicates.
        this.m_169413_();
        this.contentWidgets.clear();

        int x = startX();
        int w = panelWidth();
        int y = headerY();

        // Fixed header: Cancel at the right edge, search box filling the rest.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER)
                .bounds(x + w - 56, y, 56, 14).build());

        // The width leaves out the 56px Cancel button plus 6px. The stored search is written
        // before the responder is attached, so restoring it does not trigger an extra rebuild.
        this.searchBox = new ThemedEditBox(this.f_96547_, x + 1, y + 1, w - 56 - 6, 12,
                Component.m_237113_("Search"));
        this.searchBox.m_94199_(64);
        this.searchBox.m_94144_(search);
        this.searchBox.m_257771_(Component.m_237113_("Search effects...").m_130938_(s -> s.m_178520_(0x808080)));
        this.searchBox.m_94151_(t -> {
            // Any edit resets the scroll to the top, because the match list changes and the old
            // offset may point past the new content.
            search = t;
            scroll = 0;
            this.rebuildContent();
        });
        this.m_142416_(this.searchBox);
        this.m_264313_(this.searchBox);

        // Below the header: expand/collapse-all, then the scrollable content.
        int half = (w - GAP) / 2;
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Expand All"), b -> {
            EXPANDED.addAll(List.of(TemplateCategory.values()));
            this.rebuildContent();
        }).bounds(x, y + 16 + 2, half, ROW_HEIGHT).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Collapse All"), b -> {
            EXPANDED.clear();
            // Collapse All resets the scroll because the content shrinks sharply. Expand All keeps
            // the current offset.
            scroll = 0;
            this.rebuildContent();
        }).bounds(x + half + GAP, y + 16 + 2, w - half - GAP, ROW_HEIGHT).build());

        this.rebuildContent();
    }

    // --- Layout ----------------------------------------------------------------

    /** Filtered components grouped by category, each list sorted by name. */
    private Map<TemplateCategory, List<SpellMakerTemplate>> matchesByCategory() {
        // Matching is a case-insensitive substring test on either the display name or the id. A
        // blank query keeps every template.
        String query = search.trim().toLowerCase(Locale.ROOT);
        Map<TemplateCategory, List<SpellMakerTemplate>> byCategory = new EnumMap<>(TemplateCategory.class);
        for (SpellMakerTemplate template : HybridSpellTemplate.availableComponents()) {
            if (!query.isEmpty()
                    && !template.displayName().toLowerCase(Locale.ROOT).contains(query)
                    && !template.id().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            // Categories with no match get no list at all, which layout relies on to skip them
            // entirely.
            byCategory.computeIfAbsent(template.category(), c -> new ArrayList<>()).add(template);
        }
        byCategory.values().forEach(list -> list.sort(Comparator.comparing(SpellMakerTemplate::displayName)));
        return byCategory;
    }

    /** Removes the previous layout's widgets, re-lays out, and clamps the scroll. */
    private void rebuildContent() {
        for (AbstractWidget widget : this.contentWidgets) {
            this.m_169411_(widget);
        }
        this.contentWidgets.clear();
        // Cleared so that layoutGrid records the first template of this pass rather than a stale
        // one.
        this.firstMatch = null;

        boolean searching = !search.isBlank();
        Map<TemplateCategory, List<SpellMakerTemplate>> byCategory = this.matchesByCategory();
        this.layout(byCategory, searching);

        // After layout the real content height is known. If the stored scroll now lies past it,
        // the widgets were placed at the wrong offset, so they are discarded and laid out again.
        // For example, content shrinking to 300px with a 250px viewport gives maxScroll 50, and an
        // old scroll of 200 is clamped to 50.
        int visibleHeight = this.viewportBottom() - this.viewportTop();
        this.maxScroll = Math.max(0, this.contentHeight - visibleHeight);
        int clamped = Math.max(0, Math.min(scroll, this.maxScroll));
        if (clamped != scroll) {
            scroll = clamped;
            for (AbstractWidget widget : this.contentWidgets) {
                this.m_169411_(widget);
            }
            this.contentWidgets.clear();
            this.layout(byCategory, searching);
        }
    }

    /**
     * Lays the categories out as collapsible headers; off-viewport widgets are
     * simply not registered. Records the content height for the scrollbar.
     */
    private void layout(Map<TemplateCategory, List<SpellMakerTemplate>> byCategory, boolean searching) {
        int x = startX();
        int w = contentWidth();
        int top = this.viewportTop();
        // rowY is the screen-space y of the next row; subtracting scroll shifts the whole list
        // upward.
        int rowY = top - scroll;

        // Categories are visited in enum declaration order, so their order never depends on which
        // ones matched.
        for (TemplateCategory category : TemplateCategory.values()) {
            List<SpellMakerTemplate> inCategory = byCategory.get(category);
            if (inCategory == null || inCategory.isEmpty()) continue;

            // Searching always shows every match, so expansion only matters unfiltered.
            boolean expanded = searching || EXPANDED.contains(category);

            this.addContent(ThemedButton.themed(
                            Component.m_237113_((expanded ? "\u25be " : "\u25b8 ") + category.displayName()
                                    + " (" + inCategory.size() + ")"),
                            b -> {
                                // Toggles the category: remove returns false when it was
                                // collapsed, so it is added instead. While searching, the toggle
                                // still changes EXPANDED but has no visible effect until the
                                // search is cleared.
                                if (!EXPANDED.remove(category)) EXPANDED.add(category);
                                this.rebuildContent();
                            })
                    .style(expanded ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                    .bounds(x, rowY, w, ROW_HEIGHT).build());
            rowY += ROW_STEP;

            if (!expanded) continue;

            List<SpellMakerTemplate> visible = inCategory;
            long projectileCount = inCategory.stream().filter(SpellMakerTemplate::usesVisualOrEntity).count();
            // Tabs appear only when a category mixes both kinds. For example, 3 projectile effects
            // among 8 shows tabs, while 0 or 8 does not.
            if (projectileCount > 0 && projectileCount < inCategory.size()) {
                SubFilter selected = SUB_FILTER.getOrDefault(category, SubFilter.ALL);
                SubFilter[] tabs = SubFilter.values();
                // Splits w minus two gaps three ways; the last tab absorbs the rounding remainder.
                int tabWidth = (w - GAP * (tabs.length - 1)) / tabs.length;
                for (int i = 0; i < tabs.length; i++) {
                    SubFilter tab = tabs[i];
                    long count = inCategory.stream().filter(tab.test).count();
                    int tabX = x + i * (tabWidth + GAP);
                    this.addContent(ThemedButton.themed(
                                    Component.m_237113_(tab.label + " (" + count + ")"),
                                    b -> {
                                        SUB_FILTER.put(category, tab);
                                        this.rebuildContent();
                                    })
                            .style(tab == selected ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                            .bounds(tabX, rowY, i == tabs.length - 1 ? w - (tabX - x) : tabWidth, ROW_HEIGHT)
                            .build());
                }
                rowY += ROW_STEP;
                // Only the selected tab's templates reach the grid, while the tab counts above
                // always come from the full category list.
                visible = inCategory.stream().filter(selected.test).toList();
            }

            rowY = this.layoutGrid(visible, x, w, rowY);
            rowY += GAP;
        }

        // Adding scroll back turns the final screen y into an unscrolled height, so contentHeight
        // does not depend on the current offset. It stays 0 only when no category matched.
        this.contentHeight = rowY + scroll - top;
    }

    /** Multi-column effect grid; tracks the first match for Enter-to-pick. */
    private int layoutGrid(List<SpellMakerTemplate> templates, int x, int w, int rowY) {
        // Five columns share w minus four gaps. For example, w=892 gives 176px columns, and the
        // last column widens to 180 to absorb the remainder.
        int colWidth = (w - GAP * (COLUMNS - 1)) / COLUMNS;
        for (int i = 0; i < templates.size(); i++) {
            SpellMakerTemplate template = templates.get(i);
            // Recorded before addContent filters by visibility, so the first match can be a
            // template scrolled out of view. Under an active sub-filter, it comes from the
            // filtered list.
            if (this.firstMatch == null) this.firstMatch = template;
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            int bx = x + col * (colWidth + GAP);
            int bw = col == COLUMNS - 1 ? w - (bx - x) : colWidth;
            this.addContent(ThemedButton.themed(Component.m_237113_(template.displayName()),
                            btn -> this.pick(template))
                    .style(ThemedButton.Style.PRIMARY)
                    .tooltip(Component.m_237113_(template.displayName() + " - " + template.category().displayName()
                            + (template.usesVisualOrEntity() ? " \u00b7 Projectile / Visual" : " \u00b7 Particle / Scripted")))
                    .bounds(bx, rowY + row * ROW_STEP, bw, ROW_HEIGHT)
                    .build());
        }
        // Returns the y below the last row using ceiling division. For example, 7 templates take 2
        // rows (32px), and an empty list adds nothing.
        return rowY + ((templates.size() + COLUMNS - 1) / COLUMNS) * ROW_STEP;
    }

    /** Registers a content widget only when it sits fully inside the viewport. */
    private void addContent(AbstractWidget widget) {
        // Partly visible widgets are dropped rather than clipped, so rows at the viewport edges
        // vanish until scrolled fully inside.
        if (widget.m_252907_() < this.viewportTop()
                || widget.m_252907_() + widget.m_93694_() > this.viewportBottom()) {
            return;
        }
        this.contentWidgets.add(widget);
        this.m_142416_(widget);
    }

    private void pick(SpellMakerTemplate template) {
        this.onPick.accept(template);
        this.m_7379_();
    }

    // --- Scrolling ---------------------------------------------------------------

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // When everything fits, the wheel event goes to the superclass untouched.
        if (this.maxScroll <= 0) return super.m_6050_(mouseX, mouseY, delta);
        // Each wheel notch moves two rows (32px) against the sign of delta, clamped into
        // 0..maxScroll.
        scroll = Math.max(0, Math.min(this.maxScroll, scroll - (int) Math.signum(delta) * ROW_STEP * 2));
        this.rebuildContent();
        return true;
    }

    // --- Keyboard ------------------------------------------------------------------

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter with a focused, non-empty search adds the first match and closes.
        if ((keyCode == 257 || keyCode == 335)
                && this.searchBox.m_93696_() && !search.isBlank() && this.firstMatch != null) {
            this.pick(this.firstMatch);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // --- Misc ----------------------------------------------------------------------

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Returns to the parent screen; pick takes the same path after handing the template to the
        // consumer.
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int x = startX();
        int y = startY();
        int w = panelWidth();
        int h = panelHeight();
        guiGraphics.m_280509_(x - 4, y - 4, x + w + 4, y + h + 4, BACKDROP_COLOR);
        guiGraphics.m_280637_(x - 4, y - 4, w + 8, h + 8, OUTLINE_COLOR);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, x + w / 2, y + 2, 0xFFFFFF);

        // A contentHeight of 0 means no category matched, so a hint quoting the search text
        // replaces the list.
        if (this.contentHeight == 0) {
            guiGraphics.m_280137_(this.f_96547_, "No effects match \"" + search + "\"",
                    x + w / 2, this.viewportTop() + 8, MUTED_TEXT);
        }

        // Themed scrollbar with a proportional thumb.
        if (this.maxScroll > 0) {
            int trackX = x + w - SCROLLBAR_WIDTH;
            int trackTop = this.viewportTop();
            int trackHeight = this.viewportBottom() - trackTop;
            guiGraphics.m_280509_(trackX, trackTop, trackX + SCROLLBAR_WIDTH, trackTop + trackHeight, ThemedPickerScreen.SCROLL_TRACK);
            // Thumb length is the visible share of the total content, at least 12px. For example,
            // a 200px track with maxScroll 300 gives 200*200/500 = 80.
            int thumbHeight = Math.max(12, trackHeight * trackHeight / (trackHeight + this.maxScroll));
            // Thumb position is proportional to scroll and reaches the track bottom at maxScroll.
            // The maxScroll > 0 guard rules out division by zero.
            int thumbY = trackTop + (trackHeight - thumbHeight) * scroll / this.maxScroll;
            guiGraphics.m_280509_(trackX, thumbY, trackX + SCROLLBAR_WIDTH, thumbY + thumbHeight, ThemedPickerScreen.SCROLL_THUMB);
        }

        // Widgets are drawn last so they sit above the backdrop, title and scrollbar.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}
