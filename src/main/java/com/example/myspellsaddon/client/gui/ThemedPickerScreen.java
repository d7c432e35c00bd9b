package com.example.myspellsaddon.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A reusable, themed "pick one" screen: a search bar, a cancel button, and the available options laid
 * out in scrollable sections (each collapsible) as flat tiles drawn on a shared panel backdrop.
 *
 * <p>Subclasses supply the {@link #buildSections()} data and an {@link #onPicked(Object)} callback;
 * everything visual (panel, tiles, scrolling, search, enter-to-pick) is handled here. Returns to the
 * parent screen after a pick by default - override {@link #afterPick()} to stay open instead.
 *
 * @param <T> the option type
 */
public abstract class ThemedPickerScreen<T> extends Screen {

    public record Entry<T>(T value, String label, String tooltip) {}

    public record Section<T>(String title, List<Entry<T>> entries) {}

    /** Tile grid geometry. */
    protected static final int COLUMNS = 5;
    private static final int ROW_HEIGHT = 14;
    private static final int ROW_STEP = 16;
    private static final int GAP = 2;
    private static final int SCROLLBAR_WIDTH = 4;

    /** Shared palette. */
    static final int BACKDROP_COLOR = 0xF0101418;
    static final int OUTLINE_COLOR = 0xFF454B52;
    static final int MUTED_TEXT = 0xFF9AA4AF;
    static final int SCROLL_TRACK = 0xFF1C2026;
    static final int SCROLL_THUMB = 0xFF7A2020;

    /** Section open/closed state, shared across opens of the same screen class. */
    private static final Map<Class<?>, Set<String>> EXPANDED = new HashMap<>();

    private final Screen parent;
    private List<Section<T>> sections;
    private String search = "";
    private int scroll = 0;
    private int maxScroll = 0;
    private int contentHeight = 0;
    /**
     * First entry of the first expanded section in filtered order, even if it is scrolled out of
     * view; enter-to-pick uses it.
     */
    private Entry<T> firstMatch;
    private EditBox searchBox;
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();

    protected ThemedPickerScreen(Screen parent, Component title) {
        super(title);
        this.parent = parent;
    }

    /** The available options; called once, when the screen first builds. */
    protected abstract List<Section<T>> buildSections();

    /** Apply the chosen option. */
    protected abstract void onPicked(T value);

    /** What to do after a pick. Default: return to the parent screen. Override to stay open. */
    protected void afterPick() {
        f_96541_.m_91152_(parent);
    }

    /**
     * Subclass hook to append extra header buttons to the LEFT of Cancel.
     * Lay them out right-to-left using {@code rightEdgeX} as the start edge.
     *
     * @return the total width consumed, so the search box shrinks to make room.
     */
    protected int addHeaderButtons(int rightEdgeX, int y, int height) {
        return 0;
    }

    protected Screen parent() {
        return parent;
    }

    /** The collapsed/expanded set for this screen class. */
    private Set<String> expanded() {
        return EXPANDED.computeIfAbsent(getClass(), c -> new HashSet<>());
    }

    protected int panelWidth() {
        return Math.min(f_96543_ - 20, 900);
    }

    protected int panelHeight() {
        return f_96544_ - 20;
    }

    protected int startX() {
        return (f_96543_ - panelWidth()) / 2;
    }

    protected int startY() {
        return (f_96544_ - panelHeight()) / 2;
    }

    private int headerY() {
        return startY() + 16;
    }

    /** Top of the scrollable tile viewport (below the header row). */
    private int viewportTop() {
        return headerY() + 16 + 4;
    }

    private int viewportBottom() {
        return startY() + panelHeight() - 6;
    }

    private int contentWidth() {
        return panelWidth() - 4 - SCROLLBAR_WIDTH;
    }

    @Override
    protected void m_7856_() {
        // Built once per instance; later layouts reuse the sections and keep the typed query.
        if (sections == null) {
            sections = buildSections();
        }
        m_169413_();
        contentWidgets.clear();

        int x = startX();
        int w = panelWidth();
        int y = headerY();

        m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> m_7379_())
                .style(ThemedButton.Style.DANGER).bounds(x + w - 56, y, 56, 14).build());

        // Extra buttons are laid out leftward from just left of Cancel, and the width they return
        // narrows the search box.
        int extraWidth = addHeaderButtons(x + w - 56 - GAP, y, 14);

        searchBox = new ThemedEditBox(f_96547_, x + 1, y + 1,
                w - 56 - extraWidth - 4 - GAP, 12, Component.m_237113_("Search"));
        searchBox.m_94199_(64);
        searchBox.m_94144_(search);
        searchBox.m_257771_(Component.m_237113_("Search...").m_130938_(s -> s.m_178520_(0x808080)));
        searchBox.m_94151_(text -> {
            search = text;
            // Any edit jumps back to the top, since the old offset refers to different content.
            scroll = 0;
            rebuildContent();
        });
        m_142416_(searchBox);
        m_264313_(searchBox);

        rebuildContent();
    }

    /** The current sections after applying the search query (drops empty sections). */
    private List<Section<T>> filteredSections() {
        // Case-insensitive substring match on the trimmed query against label or tooltip.
        // Locale.ROOT keeps the case mapping locale-independent. Once a query is typed, tooltips
        // must be non-null.
        String query = search.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            // With no query the original list itself is returned, not a copy.
            return sections;
        }
        List<Section<T>> result = new ArrayList<>();
        for (Section<T> section : sections) {
            List<Entry<T>> matches = new ArrayList<>();
            for (Entry<T> entry : section.entries()) {
                if (entry.label().toLowerCase(Locale.ROOT).contains(query)
                        || entry.tooltip().toLowerCase(Locale.ROOT).contains(query)) {
                    matches.add(entry);
                }
            }
            if (!matches.isEmpty()) {
                result.add(new Section<>(section.title(), matches));
            }
        }
        return result;
    }

    private void rebuildContent() {
        List<Section<T>> visible = filteredSections();
        clearContent();
        layout(visible);
        // The height is only known after a layout, so scroll is clamped afterwards and the layout
        // redone if the clamp moved it. With content 300 and viewport 200, maxScroll is 100; a
        // scroll of 150 becomes 100.
        maxScroll = Math.max(0, contentHeight - (viewportBottom() - viewportTop()));
        int clamped = Math.max(0, Math.min(scroll, maxScroll));
        if (clamped != scroll) {
            scroll = clamped;
            clearContent();
            layout(visible);
        }
    }

    private void clearContent() {
        for (AbstractWidget widget : contentWidgets) {
            m_169411_(widget);
        }
        contentWidgets.clear();
        firstMatch = null;
    }

    /** Places section headers and tile rows for the given sections, honoring scroll. */
    private void layout(List<Section<T>> visible) {
        int x = startX();
        int w = contentWidth();
        int top = viewportTop();
        int rowY = top - scroll;
        boolean searching = !search.isBlank();
        boolean showHeaders = sections.size() > 1;

        for (Section<T> section : visible) {
            // A single section gets no header and is always open. While searching, every matching
            // section is open regardless of saved state.
            boolean expanded = !showHeaders || searching || expanded().contains(section.title());

            if (showHeaders) {
                String title = section.title();
                addContent(ThemedButton.themed(
                                Component.m_237113_((expanded ? "▾ " : "▸ ") + title
                                        + " (" + section.entries().size() + ")"),
                                btn -> {
                                    // Toggles: remove if present, else add.
                                    if (!expanded().remove(title)) {
                                        expanded().add(title);
                                    }
                                    rebuildContent();
                                })
                        .style(expanded ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                        .bounds(x, rowY, w, ROW_HEIGHT).build());
                rowY += ROW_STEP;
            }
            if (!expanded) {
                continue;
            }

            // The last column takes the pixels lost to integer division. With w = 400, columns are
            // 78 wide and the last starts 320 in with width 80.
            int colWidth = (w - GAP * (COLUMNS - 1)) / COLUMNS;
            List<Entry<T>> entries = section.entries();
            for (int i = 0; i < entries.size(); i++) {
                Entry<T> entry = entries.get(i);
                if (firstMatch == null) {
                    firstMatch = entry;
                }
                int by = rowY + (i / COLUMNS) * ROW_STEP;
                // Rows outside the viewport get no widget but still count toward the height.
                if (by < viewportTop() || by + ROW_HEIGHT > viewportBottom()) {
                    continue;
                }
                int col = i % COLUMNS;
                int bx = x + col * (colWidth + GAP);
                int bw = col == COLUMNS - 1 ? w - (bx - x) : colWidth;
                addContent(ThemedButton.themed(Component.m_237113_(entry.label()), btn -> pick(entry))
                        .style(ThemedButton.Style.PRIMARY)
                        .tooltip(Component.m_237113_(entry.tooltip()))
                        .bounds(bx, by, bw, ROW_HEIGHT).build());
            }
            // Advances by ceil(entries / COLUMNS) rows plus a gap; 7 entries give 2 rows, 34px.
            rowY += ((entries.size() + COLUMNS - 1) / COLUMNS) * ROW_STEP + GAP;
        }
        // Measured from the unscrolled top. A collapsed section adds only its header.
        contentHeight = rowY + scroll - top;
    }

    private void addContent(AbstractWidget widget) {
        // Widgets only partly inside the viewport are dropped, not clipped.
        if (widget.m_252907_() < viewportTop() || widget.m_252907_() + widget.m_93694_() > viewportBottom()) {
            return;
        }
        contentWidgets.add(widget);
        m_142416_(widget);
    }

    private void pick(Entry<T> entry) {
        onPicked(entry.value());
        afterPick();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScroll <= 0) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Two rows (32px) per notch, by direction only, clamped to [0, maxScroll].
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(delta) * ROW_STEP * 2));
        rebuildContent();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter picks only while the search box has focus, the query is non-blank and something
        // matched.
        if ((keyCode == 257 || keyCode == 335) && searchBox.m_93696_() && !search.isBlank() && firstMatch != null) {
            pick(firstMatch);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    /** Draws the translucent backdrop + 1px outline for a panel. */
    static void drawPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        guiGraphics.m_280509_(x - 4, y - 4, x + w + 4, y + h + 4, BACKDROP_COLOR);
        guiGraphics.m_280637_(x - 4, y - 4, w + 8, h + 8, OUTLINE_COLOR);
    }

    /** Draws a slim, flush scrollbar for the viewport band {@code [top,bottom)} at {@code trackX}. */
    static void drawScrollbar(GuiGraphics guiGraphics, int trackX, int top, int bottom, int scroll, int maxScroll) {
        if (maxScroll <= 0) return;
        int trackHeight = bottom - top;
        guiGraphics.m_280509_(trackX, top, trackX + SCROLLBAR_WIDTH, bottom, SCROLL_TRACK);
        // Thumb size follows the visible share of content: track 200 and maxScroll 100 give
        // 200*200/300 = 133, never below 12. Its position moves linearly from top to bottom as
        // scroll goes from 0 to maxScroll.
        int thumbHeight = Math.max(12, trackHeight * trackHeight / (trackHeight + maxScroll));
        int thumbY = top + (trackHeight - thumbHeight) * scroll / maxScroll;
        guiGraphics.m_280509_(trackX, thumbY, trackX + SCROLLBAR_WIDTH, thumbY + thumbHeight, SCROLL_THUMB);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        int x = startX();
        int y = startY();
        int w = panelWidth();
        drawPanel(guiGraphics, x, y, w, panelHeight());
        guiGraphics.m_280653_(f_96547_, f_96539_, x + w / 2, y + 2, 0xFFFFFF);

        // At most one gap only when nothing was laid out: no section survived filtering, or a lone
        // section without a header has no entries.
        if (contentHeight <= GAP) {
            guiGraphics.m_280137_(f_96547_, search.isBlank() ? "Nothing to pick" : "No matches for \"" + search + "\"",
                    x + w / 2, viewportTop() + 8, MUTED_TEXT);
        }

        drawScrollbar(guiGraphics, x + w - SCROLLBAR_WIDTH, viewportTop(), viewportBottom(), scroll, maxScroll);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
