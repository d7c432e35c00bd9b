/*
 * Builds a two-pane editor for one spell design and sends the finished design to the server. All
 * editing state lives in `values` plus a few spell-level fields (name, level, morph and icon ids,
 * editing hand, selected tab, scroll). Widgets are never updated in place: each action changes
 * that state and then calls `rebuild` (both panes) or `rebuildMain` (main pane only), which
 * discard the widgets and labels and create them again from the state. The main pane is laid out
 * at an offset of `scroll` pixels, and only rows that sit fully inside the viewport are
 * registered. Picker screens are handed callbacks that write one value and rebuild, and Craft
 * packs everything into a `CraftSpellPacket` before closing.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.network.CraftSpellPacket;
import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.ClientSpellIconCache;
import com.example.myspellsaddon.spellmaker.CraftedSpell;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ModelCatalog;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellAnimationIds;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SplitPatterns;
import com.example.myspellsaddon.spellmaker.TrajectoryPatterns;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * The Spell Maker screen.
 *
 * Two-pane layout — a SIDEBAR for spell-level settings (name, load/export/import, school, level, scroll morph,
 * spell icon, Craft) and a tabbed MAIN pane with one tab per active effect plus an Animations tab. An effect's
 * params are grouped into collapsible sections (General / Sounds / Visuals / DoT / On Hit / Particles / Steps /
 * Outcomes / Bound Spell); long lists scroll with the mouse wheel. The params are typed by {@link ParamDef}:
 * floats/ints become number boxes, registry-backed ones open a picker, patterns and schools cycle on click.
 *
 * Clicking "Craft" sends the design to the server in a {@link CraftSpellPacket}.
 */
public class SpellMakerScreen extends Screen {
    /**
     * The main pane starts `SIDEBAR_WIDTH + 2 * GAP` (158 px) right of the panel's left edge, and
     * the divider is drawn inside that gap.
     */
    private static final int SIDEBAR_WIDTH = 150;
    private static final int ROW_HEIGHT = 16;
    /**
     * Each row is 16 px tall but advances 18 px, which leaves a 2 px gutter between stacked
     * controls. `TAB_HEIGHT` and `TAB_STEP` below follow the same 2 px rule.
     */
    private static final int ROW_STEP = 18;
    private static final int TAB_HEIGHT = 14;
    private static final int TAB_STEP = 16;
    private static final int GAP = 4;
    private static final int SCROLLBAR_WIDTH = 4;
    /**
     * ARGB colour with full alpha, used for scrolled labels. Sidebar labels pass their own
     * colours.
     */
    private static final int LABEL_COLOR = 0xFFE0E0E0;
    /** selectedTab value meaning "the cast-animation stack view" rather than one effect. */
    private static final String ANIMATIONS_TAB = "__animations";

    /** Sections grouping a component's params; the ones in COLLAPSED are drawn folded. */
    private enum Section {
        /**
         * Declaration order is the order in which `buildEffectSections` draws sections, because it
         * pre-fills a `LinkedHashMap` from `Section.values()`.
         */
        GENERAL("General"), SOUNDS("Sounds"), VISUALS("Visuals"), DOT("Damage Over Time"),
        ON_HIT("On-Hit Effects"), PARTICLES("Particles"), STEPS("Step Pattern"),
        OUTCOMES("Roulette Outcomes"), BOUND_SPELL("Bound Spell");

        private final String title;

        Section(String t) {
            this.title = t;
        }
    }

    /** Sections currently folded; particles and the bound spell start folded. */
    private static final Set<Section> COLLAPSED = new HashSet<>(Set.of(Section.PARTICLES, Section.BOUND_SPELL));

    /** The school ids, cycled via the generic array cycler. */
    private static final String[] SCHOOLS = SchoolIds.ALL;

    /**
     * Resolved once in the constructor. Its id is sent with every craft, and `loadHeldScroll`
     * refuses scrolls whose stored template id differs from it.
     */
    private final SpellMakerTemplate template;
    /**
     * Replaced as a whole on import and on loading a held scroll. Every other edit mutates this
     * same instance, and picker callbacks and lambdas read it again when they run.
     */
    private ParamValues values;
    private String customName = "";
    private int spellLevel = 1; // spell level 1-5, sent with the craft packet
    /** The chosen scroll-morph item id (empty = default). */
    private String iconItemId = "";
    /** The chosen spell-icon item id (empty = default). */
    private String spellIconItemId = "";
    /** The hand holding the scroll we loaded for editing, or null when crafting onto a fresh scroll. */
    private InteractionHand editingHand = null;
    /** Which effect's tab is showing (a component instance key), or {@link #ANIMATIONS_TAB}. */
    private String selectedTab;
    /** Vertical scroll offset (px) for the active tab's widgets and labels. */
    private int scroll = 0;
    /**
     * Recomputed by every `layoutMain` as the content height minus the viewport height, never
     * below 0. A value of 0 disables wheel handling in this screen.
     */
    private int maxScroll = 0;

    /** Viewport the scrollable tab content is limited to. */
    private int viewportTop, viewportBottom;

    /** Main-pane widgets (rebuilt per tab/scroll) and their scroll-synced labels. */
    private final List<AbstractWidget> mainWidgets = new ArrayList<>();
    /**
     * Sidebar labels are cleared only by `rebuild`, because `rebuildMain` leaves the sidebar
     * untouched. Main labels are cleared by `clearMain` on every relayout.
     */
    private final List<Label> sidebarLabels = new ArrayList<>();
    private final List<Label> mainLabels = new ArrayList<>();

    /**
     * `maxWidth` is the cell width the text must fit. `drawFittedLabel` scales any wider text down
     * to it instead of clipping.
     */
    private record Label(String text, int x, int y, int maxWidth, int color) {}

    /**
     * Fails fast with `IllegalStateException` when no template is registered under "hybrid".
     * Otherwise the design starts from that template's defaults.
     */
    public SpellMakerScreen() {
        super(Component.m_237113_("Spell Maker"));
        this.template = SpellMakerTemplates.<SpellMakerTemplate>get("hybrid").orElseThrow(
                () -> new IllegalStateException("HybridSpellTemplate must be registered"));
        this.values = ParamValues.defaultsFor(template);
    }

    // ---- responsive layout: fill the screen, two panes ----
    private int panelWidth() { return Math.min(this.f_96543_ - 20, 960); }
    /**
     * Leaves a 10 px margin above and below. The width is additionally capped at 960, so on a 1000
     * px-wide screen the panel is 960 wide and `startX` is (1000 - 960) / 2 = 20.
     */
    private int panelHeight() { return this.f_96544_ - 20; }
    private int startX() { return (this.f_96543_ - panelWidth()) / 2; }
    private int startY() { return (this.f_96544_ - panelHeight()) / 2; }
    /**
     * With the 960-wide panel at x = 20, the main pane starts at 20 + 150 + 8 = 178 and is 960 -
     * 158 = 802 wide. `contentWidth` is then 802 - 4 - 4 = 794.
     */
    private int mainX() { return startX() + SIDEBAR_WIDTH + GAP * 2; }
    private int mainWidth() { return panelWidth() - SIDEBAR_WIDTH - GAP * 2; }
    /** Usable tab-content width: main pane minus the always-reserved scrollbar column. */
    private int contentWidth() { return mainWidth() - GAP - SCROLLBAR_WIDTH; }

    /**
     * This override delegates to `rebuild`, so every run lays out both panes from the current
     * state and screen size, not from any earlier layout.
     */
    @Override
    protected void m_7856_() {
        rebuild();
    }

    /** (Re)build both panes and clamp the scroll to the new content height. */
    private void rebuild() {
        // The call on `this` runs before anything is re-added. The sidebar and main lists are
        // cleared, `selectedTab` is repaired, and only then are the panes built, because
        // `layoutMain` branches on `selectedTab`.
        this.m_169413_();
        mainWidgets.clear();
        sidebarLabels.clear();
        validateSelectedTab();
        buildSidebar();
        rebuildMain();
    }

    private void validateSelectedTab() {
        // The animations view is exempt from the membership test. For any other tab, a null or
        // removed key falls back to the first active component (or null when there are none), and
        // scroll resets to 0 so the new tab starts at its top.
        List<String> ids = HybridSpellTemplate.activeComponentIds(values);
        if (ANIMATIONS_TAB.equals(selectedTab)) return; // animations view has no components to validate
        if (selectedTab == null || !ids.contains(selectedTab)) {
            selectedTab = ids.isEmpty() ? null : ids.get(0);
            scroll = 0;
        }
    }

    // ======================================================================
    // Sidebar — fixed spell-level settings + Craft
    // ======================================================================

    private void buildSidebar() {
        final int x = startX();
        final int w = SIDEBAR_WIDTH;
        // Two half-width buttons share one row: with w = 150, each gets (150 - 4) / 2 = 73 px, and
        // the second starts 4 px after the first.
        final int halfW = (w - GAP) / 2;
        int y = startY() + TAB_HEIGHT + 2;

        sidebarLabels.add(new Label("Spell Name", x, y, w, ThemedPickerScreen.MUTED_TEXT));
        y += 10;
        // The name box is rebuilt with `customName` each time, and its responder writes every
        // keystroke straight back. This keeps typed text across rebuilds triggered by other
        // buttons.
        EditBox nameBox = new ThemedEditBox(this.f_96547_, x + 1, y + 1, w - 2, ROW_HEIGHT - 2, Component.m_237113_("Name"));
        // Names are capped at 64 characters.
        nameBox.m_94199_(64);
        nameBox.m_94144_(customName);
        nameBox.m_257771_(Component.m_237113_("Name your spell...").m_130938_(s -> s.m_178520_(0x808080)));
        nameBox.m_94151_(s -> customName = s);
        this.m_142416_(nameBox);
        y += ROW_STEP + 2;

        this.m_142416_(ThemedButton.themed(Component.m_237113_("Load Held Scroll (edit)"), b -> loadHeldScroll())
                .tooltip(Component.m_237113_("Load the crafted scroll in your main hand (or offhand) to edit it; Craft then overwrites that scroll"))
                .bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP;

        // The export receives a `HashMap` copy of the value map. A null return from
        // `SpellJsonIO.export` selects the failure message. No message is shown when the client or
        // its player reference is null.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Export .json"), b -> {
            File out = SpellJsonIO.export(template.id(), customName, new HashMap<>(values.asMap()));
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5661_(out != null
                        ? Component.m_237113_("Exported to config/cc spells lib/" + out.getName())
                        : Component.m_237113_("Export failed (couldn't write the file)."), false);
            }
        }).bounds(x, y, halfW, ROW_HEIGHT).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Import .json"), b -> SpellJsonIO.importSpell(this, template,
                loaded -> {
                    // Imported .json — load the design for editing, onto a new scroll (don't touch a held one).
                    values = new ParamValues(loaded.params());
                    // Keys absent from the imported file are filled with template defaults, so the
                    // tabs and param grids find a value for every param.
                    values.fillMissingDefaults(template.params());
                    customName = loaded.customName();
                    // With `editingHand` null, `onCraft` sends hand ordinal -1, so an imported
                    // design is never written over the scroll that was loaded before.
                    editingHand = null; // entering a design = a new scroll, never overwrite one
                    iconItemId = "";
                    spellIconItemId = "";
                    // Clearing the tab lets `validateSelectedTab` pick the first effect of the
                    // imported design during the `rebuild` that follows.
                    selectedTab = null;
                    rebuild();
                })).bounds(x + halfW + GAP, y, w - halfW - GAP, ROW_HEIGHT).build());
        y += ROW_STEP + 6;

        // Button text is fixed when the widget is built, so each click calls `rebuild` to show the
        // new school. `nextSchool` wraps from the last school id back to the first.
        this.m_142416_(ThemedButton.themed(Component.m_237113_("School: " + shortName(HybridSpellTemplate.getSchool(values))), b -> {
            values.setRaw("school", nextSchool(HybridSpellTemplate.getSchool(values)));
            rebuild();
        }).tooltip(Component.m_237113_("Click to cycle the spell's school")).bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP;

        this.m_142416_(ThemedButton.themed(Component.m_237113_("Level: " + spellLevel), b -> {
            // Cycles 1, 2, 3, 4, 5, then back to 1.
            spellLevel = spellLevel >= 5 ? 1 : spellLevel + 1;
            rebuild();
        }).tooltip(Component.m_237113_("Click to cycle the spell level (1-5)")).bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP + 6;

        // The clear button is 18 px wide. With w = 150, the picker button gets 150 - 18 - 4 = 128
        // px, and the "x" sits at x + 132.
        final int resetW = 18;
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Morph: " + (iconItemId.isBlank() ? "Default" : shortName(iconItemId))),
                        b -> this.f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Pick a Scroll Morph"),
                                ForgeRegistries.ITEMS, id -> {
                                    // The picker reports a registry id, and its string form is
                                    // stored as typed by the registry. An empty string means the
                                    // default look, both here and in the button label.
                                    iconItemId = id.toString();
                                    rebuild();
                                })))
                .tooltip(Component.m_237113_("Make the scroll item itself look like another item"))
                .bounds(x, y, w - resetW - GAP, ROW_HEIGHT).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("x"), b -> {
            iconItemId = "";
            rebuild();
        }).style(ThemedButton.Style.DANGER).tooltip(Component.m_237113_("Clear scroll morph"))
                .bounds(x + w - resetW, y, resetW, ROW_HEIGHT).build());
        y += ROW_STEP;

        this.m_142416_(ThemedButton.themed(Component.m_237113_("Icon: " + (spellIconItemId.isBlank() ? "Default" : shortName(spellIconItemId))),
                        b -> this.f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Pick a Spell Icon"),
                                ForgeRegistries.ITEMS, id -> {
                                    spellIconItemId = id.toString();
                                    rebuild();
                                })))
                .tooltip(Component.m_237113_("The spell's icon in the spell-select bar / Class Core display"))
                .bounds(x, y, w - resetW - GAP, ROW_HEIGHT).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("x"), b -> {
            spellIconItemId = "";
            rebuild();
        }).style(ThemedButton.Style.DANGER).tooltip(Component.m_237113_("Clear spell icon"))
                .bounds(x + w - resetW, y, resetW, ROW_HEIGHT).build());
        y += ROW_STEP + 6;

        // Both counts are read from `values` on every rebuild. Adding or removing effects or
        // animations therefore updates this summary, because those actions call `rebuild` rather
        // than `rebuildMain`.
        int comps = HybridSpellTemplate.activeComponentIds(values).size();
        int anims = CastAnimationStack.instanceKeys(values).size();
        sidebarLabels.add(new Label(comps + " effect" + (comps == 1 ? "" : "s") + ", "
                + anims + " animation" + (anims == 1 ? "" : "s"), x, y, w, ThemedPickerScreen.MUTED_TEXT));
        // Shown only while a held scroll is loaded, that is while Craft will target a specific
        // hand.
        if (editingHand != null) {
            sidebarLabels.add(new Label("Editing held scroll", x, y + 10, w, 0xFF56C767));
        }

        // Craft and Close are pinned to the panel bottom. Close occupies the last 16 px, and Craft
        // is 20 px tall, ending 4 px above Close at `bY - 20`.
        final int bY = startY() + panelHeight();
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Craft"), b -> onCraft())
                .style(ThemedButton.Style.PRIMARY).bounds(x, bY - 20 - GAP - ROW_HEIGHT, w, 20).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Close"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER).bounds(x, bY - ROW_HEIGHT, w, ROW_HEIGHT).build());
    }

    // ======================================================================
    // Main pane — effect tabs + the active effect's knobs (scrollable)
    // ======================================================================

    /** (Re)build the main pane's widgets at the current {@link #scroll} offset, then clamp the scroll. */
    private void rebuildMain() {
        // The first pass computes `maxScroll` for the current content. When the stored offset is
        // beyond it, for example a 400 px offset after content shrank so that `maxScroll` is 120,
        // a second pass lays out again at 120. Without it, rows would be placed for an offset that
        // can no longer be reached.
        clearMain();
        layoutMain();
        int clamped = Math.max(0, Math.min(scroll, maxScroll));
        if (clamped != scroll) { // content shrank below the current offset — relayout once at the clamped offset
            scroll = clamped;
            clearMain();
            layoutMain();
        }
    }

    private void clearMain() {
        // `m_7522_(null)` runs only when the result of `m_7222_` is one of the main-pane widgets
        // about to be removed. Sidebar focus, such as the name box, is left alone.
        if (this.m_7222_() instanceof AbstractWidget focused && mainWidgets.contains(focused)) this.m_7522_(null);
        for (AbstractWidget w : mainWidgets) this.m_169411_(w);
        mainWidgets.clear();
        mainLabels.clear();
    }

    /** A widget that does NOT scroll (tab row) — registered directly. */
    private void addFixed(AbstractWidget w) {
        // The widget is still tracked in `mainWidgets`, so `clearMain` removes tab buttons and
        // headers together with the scrolled content.
        mainWidgets.add(w);
        this.m_142416_(w);
    }

    /** A widget that scrolls with the content; only added while fully inside the viewport. */
    private boolean addScrolled(AbstractWidget w) {
        // All-or-nothing visibility: a widget whose top is above `viewportTop`, or whose bottom is
        // below `viewportBottom`, is dropped rather than clipped. The boolean lets callers skip
        // the matching label so no label appears without its field.
        if (w.m_252907_() < viewportTop || w.m_252907_() + w.m_93694_() > viewportBottom) return false;
        mainWidgets.add(w);
        this.m_142416_(w);
        return true;
    }

    /** A scrolling label, drawn only while fully inside the viewport. */
    private void addScrolledLabel(String text, int x, int y, int maxWidth) {
        // Uses an 8 px text height for the same fully-inside test as `addScrolled`.
        if (y < viewportTop || y + 8 > viewportBottom) return;
        mainLabels.add(new Label(text, x, y, maxWidth, LABEL_COLOR));
    }

    private void layoutMain() {
        final int x = mainX();
        final int w = mainWidth();
        // Tabs, and then the fixed header of the animations view or the chosen effect, sit above
        // the viewport. Only what follows them scrolls.
        int y = buildTabs(x, startY() + TAB_HEIGHT + 2, w);
        if (ANIMATIONS_TAB.equals(selectedTab)) {
            y = buildAnimationsHeader(x, y, w);
        } else if (selectedTab != null) {
            y = buildEffectHeader(x, y, w, selectedTab);
        }
        viewportTop = y + 2;
        viewportBottom = startY() + panelHeight() - 4;

        // Content at the scrolled offset.
        int rowY = viewportTop - scroll;
        int contentStart = rowY;
        if (ANIMATIONS_TAB.equals(selectedTab)) {
            rowY = buildAnimationRows(x, rowY, contentWidth());
        } else if (selectedTab != null) {
            rowY = buildEffectSections(x, rowY, contentWidth(), selectedTab);
        } else {
            addScrolledLabel("No effects yet — click \"+ Add Effect\" above to start building a spell.",
                    x, rowY + 4, w);
            rowY += ROW_STEP;
        }
        int contentHeight = rowY - contentStart;
        // Example: 500 px of content in a 300 px viewport gives `maxScroll` = 200. Content shorter
        // than the viewport gives 0.
        maxScroll = Math.max(0, contentHeight - (viewportBottom - viewportTop));
    }

    /**
     * The row of effect tabs (one per active component, numbered when a template repeats) plus a trailing
     * Animations tab and "+ Add Effect" button; wraps onto extra rows when they don't fit. Returns the y
     * body content starts below. Coordinates are identical at any scroll, so this row is drawn fixed.
     */
    private int buildTabs(int x, int y, int w) {
        List<String> ids = HybridSpellTemplate.activeComponentIds(values);
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Integer> seen = new HashMap<>();
        for (String id : ids) {
            String name = componentName(id);
            // Numbering follows display names, not template ids: two effects both shown as "Bolt"
            // become "Bolt" and "Bolt #2", in the order they appear in `ids`.
            int n = seen.merge(name, 1, Integer::sum);
            names.put(id, n > 1 ? name + " #" + n : name);
        }

        // At least two columns, otherwise one per 110 px. With w = 802: cols = 7, and tabW = (802
        // - 24) / 7 = 111.
        int cols = Math.max(2, w / 110);
        int tabW = (w - GAP * (cols - 1)) / cols;
        int total = names.size() + 2; // component tabs + Animations tab + Add button
        for (int slot = 0; slot < total; slot++) {
            int col = slot % cols;
            int tx = x + col * (tabW + GAP);
            int ty = y + (slot / cols) * TAB_STEP;
            // The integer division leaves a remainder, which the last column absorbs. In the 802
            // px example, the seventh tab starts 690 px in and is 112 px wide.
            int tw = col == cols - 1 ? (w - (tx - x)) : tabW; // stretch final column to the right edge
            ThemedButton btn;
            if (slot < names.size()) {
                // `names` holds one entry per `ids` element in the same order, so slot indexes
                // line up with `ids`.
                String id = ids.get(slot);
                boolean selected = id.equals(selectedTab);
                btn = ThemedButton.themed(Component.m_237113_(names.get(id)), b -> selectTab(id))
                        .style(selected ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                        .tooltip(Component.m_237113_(names.get(id))).bounds(tx, ty, tw, TAB_HEIGHT).build();
            } else if (slot == names.size()) { // Animations tab — the cast-animation stack view
                boolean selected = ANIMATIONS_TAB.equals(selectedTab);
                int n = CastAnimationStack.instanceKeys(values).size();
                btn = ThemedButton.themed(Component.m_237113_("Animations (" + n + ")"), b -> selectTab(ANIMATIONS_TAB))
                        .style(selected ? ThemedButton.Style.ACCENT : ThemedButton.Style.DEFAULT)
                        .tooltip(Component.m_237113_("Cast animation stack")).bounds(tx, ty, tw, TAB_HEIGHT).build();
            } else {
                btn = ThemedButton.themed(Component.m_237113_("+ Add Effect"), b ->
                        this.f_96541_.m_91152_(new ComponentPickerScreen(this, comp -> {
                            // `addComponent` returns the new instance key, which becomes the
                            // selected tab so the new effect opens immediately at the top.
                            selectedTab = HybridSpellTemplate.addComponent(values, comp.id());
                            scroll = 0;
                            rebuild();
                        }))).style(ThemedButton.Style.PRIMARY).bounds(tx, ty, tw, TAB_HEIGHT).build();
            }
            addFixed(btn);
        }
        // Ceiling division: 5 slots in 7 columns give one row, and 9 slots give two. The returned
        // y leaves a `GAP` below the last row.
        int rows = (total + cols - 1) / cols;
        return y + rows * TAB_STEP + GAP;
    }

    private void selectTab(String id) {
        // Scroll resets only when the tab actually changes. Clicking the current tab keeps its
        // scroll position but still rebuilds.
        if (!id.equals(selectedTab)) {
            selectedTab = id;
            scroll = 0;
        }
        rebuild();
    }

    private String componentName(String instanceKey) {
        // The template id is derived from the instance key. When no template is registered under
        // it, the raw instance key is shown instead.
        return SpellMakerTemplates.get(HybridSpellTemplate.templateIdOf(instanceKey))
                .map(SpellMakerTemplate::displayName).orElse(instanceKey);
    }

    /** The fixed (non-scrolling) header for a selected effect: its name/category line + Remove button. */
    private int buildEffectHeader(int x, int y, int w, String instanceKey) {
        // The label's width excludes the 110 px Remove button and a gap, so a long name is scaled
        // down rather than running under the button.
        final int rmW = 110;
        String category = SpellMakerTemplates.get(HybridSpellTemplate.templateIdOf(instanceKey))
                .map(t -> t.category().displayName()).orElse("");
        mainLabels.add(new Label(componentName(instanceKey) + (category.isEmpty() ? "" : "  -  " + category),
                x, y + 4, w - rmW - GAP, 0xFFFFFFFF));
        addFixed(ThemedButton.themed(Component.m_237113_("Remove Effect"), b -> {
            HybridSpellTemplate.removeComponent(values, instanceKey);
            // With the tab cleared, `validateSelectedTab` moves to the first remaining effect, or
            // to the empty-state message when none are left.
            selectedTab = null; // jump to another effect, or none
            rebuild();
        }).style(ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_("Remove " + componentName(instanceKey) + " from this spell"))
                .bounds(x + w - rmW, y, rmW, ROW_HEIGHT).build());
        return y + ROW_STEP + 2;
    }

    /** The bare (un-namespaced) key of one of this instance's saved values. */
    private static String rawKey(String instanceKey, ParamDef def) {
        // Keys are namespaced as instance key, two underscores, bare name. For instance key A, the
        // key "A__speed" yields "speed", and a key without that prefix is returned unchanged.
        // `sectionOf` depends on the bare form.
        String prefix = instanceKey + "__";
        return def.key().startsWith(prefix) ? def.key().substring(prefix.length()) : def.key();
    }

    /** A param's label with the redundant "EffectName: " prefix stripped (the tab already names it). */
    private String shortLabel(String instanceKey, ParamDef def) {
        // Only the exact "DisplayName: " prefix is stripped. Labels without it are kept whole.
        String prefix = componentName(instanceKey) + ": ";
        return def.label().startsWith(prefix) ? def.label().substring(prefix.length()) : def.label();
    }

    // ======================================================================
    // Animations tab — the cast-animation stack (CastAnimationStack)
    // ======================================================================

    private int buildAnimationsHeader(int x, int y, int w) {
        addFixed(ThemedButton.themed(Component.m_237113_("+ Add Animation"), b ->
                this.f_96541_.m_91152_(new AnimationPickerScreen(this, id -> {
                    // The picked animation is added to the stack, and `rebuild` refreshes both the
                    // tab count and the sidebar summary.
                    CastAnimationStack.add(values, id);
                    rebuild();
                }))).style(ThemedButton.Style.PRIMARY).bounds(x, y, w, ROW_HEIGHT).build());
        y += ROW_STEP;
        mainLabels.add(new Label("#1 plays when the cast starts; later entries replay after their Delay. "
                + "Stop At 0 = play out.", x, y + 2, w, ThemedPickerScreen.MUTED_TEXT));
        // 14 px covers the one-line hint above the viewport.
        return y + 14;
    }

    /** One row per stacked animation: index, animation picker, Delay + Stop At tick fields, remove. */
    private int buildAnimationRows(int x, int rowY, int w) {
        // An empty stack shows a message instead of rows.
        List<CastAnimationStack.Entry> entries = CastAnimationStack.entries(values);
        if (entries.isEmpty()) {
            addScrolledLabel("No animations — the spell uses its default cast animation.", x, rowY + 4, w);
            return rowY + ROW_STEP;
        }
        final int idxW = 20, rmW = 18, labelW = 42;
        // Fixed parts are the 20 px index, the 18 px remove button and three gaps. With w = 794:
        // free = 744, animW = 297, tickW = (744 - 297 - 8) / 2 = 219, and each field is 219 - 42 =
        // 177 px after its label.
        int free = w - idxW - rmW - GAP * 3;
        int animW = free * 2 / 5;
        int tickW = (free - animW - GAP * 2) / 2;
        int fieldW = tickW - labelW;

        for (int i = 0; i < entries.size(); i++) {
            CastAnimationStack.Entry entry = entries.get(i);
            // The instance key, not the loop index, is captured by the callbacks, so they keep
            // targeting the same entry even if rows shift after a removal.
            String key = entry.instanceKey();
            String name = SpellAnimationIds.displayName(entry.animationId());
            int cx = x;
            addScrolledLabel("#" + (i + 1), cx, rowY + 4, idxW - 2);
            cx += idxW + GAP;
            addScrolled(ThemedButton.themed(Component.m_237113_(name), b ->
                            this.f_96541_.m_91152_(new AnimationPickerScreen(this, id -> {
                                CastAnimationStack.setAnimation(values, key, id);
                                rebuild();
                            })))
                    .tooltip(Component.m_237113_("Animation: " + name + " (click to change)"))
                    .bounds(cx, rowY, animW, ROW_HEIGHT).build());
            cx += animW + GAP;

            EditBox delayBox = new ThemedEditBox(this.f_96547_, cx + labelW + 1, rowY + 1, fieldW - 2, ROW_HEIGHT - 2,
                    Component.m_237113_("Delay (ticks)"));
            // Six digits at most, and the filter admits only digits. `parseInt` therefore gets at
            // most 999999, and an empty box is stored as 0 ticks.
            delayBox.m_94199_(6);
            delayBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
            delayBox.m_94144_(String.valueOf(entry.delayTicks()));
            delayBox.m_94151_(s -> CastAnimationStack.setDelay(values, key, s.isEmpty() ? 0 : Integer.parseInt(s)));
            delayBox.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Delay before this animation plays (ticks, 20 = 1s)")));
            // The label is added only when its field was added, so rows cut by the viewport edge
            // never show a label next to a missing box.
            if (addScrolled(delayBox)) addScrolledLabel("Delay", cx, rowY + 4, labelW - 4);
            cx += tickW + GAP;

            EditBox stopBox = new ThemedEditBox(this.f_96547_, cx + labelW + 1, rowY + 1, fieldW - 2, ROW_HEIGHT - 2,
                    Component.m_237113_("Stop At (ticks)"));
            stopBox.m_94199_(6);
            stopBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
            stopBox.m_94144_(String.valueOf(entry.stopAtTick()));
            // Same digit-only rule as the delay box. According to the hint and tooltip, 0 lets the
            // animation play out.
            stopBox.m_94151_(s -> CastAnimationStack.setStopAtTick(values, key, s.isEmpty() ? 0 : Integer.parseInt(s)));
            stopBox.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Force-stop this animation at this tick (0 = play out)")));
            if (addScrolled(stopBox)) addScrolledLabel("Stop At", cx, rowY + 4, labelW - 4);

            // Anchored to the right edge of the content width, independent of `cx`.
            addScrolled(ThemedButton.themed(Component.m_237113_("x"), b -> {
                        CastAnimationStack.remove(values, key);
                        rebuild();
                    }).style(ThemedButton.Style.DANGER).tooltip(Component.m_237113_("Remove this animation"))
                    .bounds(x + w - rmW, rowY, rmW, ROW_HEIGHT).build());
            rowY += ROW_STEP;
        }
        return rowY;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // With nothing to scroll, the event goes to the superclass unchanged. Otherwise each call
        // moves 36 px, up when the delta's sign is positive, clamped to [0, `maxScroll`], and only
        // the main pane is relaid.
        if (maxScroll <= 0) return super.m_6050_(mx, my, delta);
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(delta) * ROW_STEP * 2));
        rebuildMain();
        return true;
    }

    // ---- pickers ----

    private void bindOffhandSpell(ParamDef def) {
        var player = this.f_96541_.f_91074_;
        if (player == null) return;
        var offhand = player.m_21206_();
        try {
            // Only the spell at index 0 of the offhand container is copied. A non-container, an
            // empty first slot, or any exception leaves the param as it was, so the button then
            // does nothing visible.
            if (!ISpellContainer.isSpellContainer(offhand)) return;
            var sc = ISpellContainer.get(offhand);
            var sd = sc.getSpellAtIndex(0);
            if (sd == null || sd.getSpell() == null) return;
            values.setRaw(def.key(), sd.getSpell().getSpellId());
            // Only the main pane is rebuilt, because the sidebar shows nothing that depends on a
            // bound spell.
            rebuildMain();
        } catch (Throwable ignored) {}
    }

    private void loadHeldScroll() {
        var player = this.f_96541_.f_91074_;
        if (player == null) return;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack held = player.m_21205_();
        // Main hand first, then offhand. The hand that held the data is remembered so Craft can
        // send ordinal 0 or 1 for it.
        if (!CraftedSpellData.hasData(held)) { hand = InteractionHand.OFF_HAND; held = player.m_21206_(); }
        if (!CraftedSpellData.hasData(held)) return;
        // Scrolls written by a different template are ignored, and the current design stays
        // untouched.
        if (!template.id().equals(CraftedSpellData.readTemplateId(held))) return;
        values = CraftedSpellData.readValues(held);
        // The custom name is taken only when `m_41788_` holds for the stack. Otherwise the name
        // box is emptied.
        customName = held.m_41788_() ? held.m_41786_().getString() : "";
        iconItemId = SpellIconUtil.getIconItem(held);
        editingHand = hand;
        // The spell icon is cleared first, so a scroll without a readable spell never keeps the
        // icon of the previous design.
        spellIconItemId = "";
        selectedTab = null; // re-show the first effect of the loaded scroll
        // Sync the spell level + spell icon from the loaded scroll's existing spell.
        try {
            ISpellContainer sc = ISpellContainer.get(held);
            if (sc != null && sc.getActiveSpellCount() > 0) {
                // Level is clamped to 1–5 to match the Level button's cycle. The icon id comes
                // from `ClientSpellIconCache` under the scroll's exact spell id, and a miss stores
                // "".
                spellLevel = Math.max(1, Math.min(5, sc.getSpellAtIndex(0).getLevel()));
                String exactId = sc.getSpellAtIndex(0).getSpell().getSpellId();
                String mapped = ClientSpellIconCache.get(exactId);
                spellIconItemId = mapped == null ? "" : mapped;
            }
        } catch (Throwable ignored) {}
        rebuild();
    }

    private void openPicker(IForgeRegistry<?> registry, ParamDef def) {
        // Every registry-backed param (entity, particle, mob effect, sound) shares this picker.
        // The callback stores the id's string form under the param's namespaced key and then
        // rebuilds everything.
        this.f_96541_.m_91152_(new RegistryPickerScreen(this, Component.m_237113_("Pick " + def.label()),
                registry, id -> { values.setRaw(def.key(), id.toString()); rebuild(); }));
    }

    /** The item picker for ITEM params. */
    private void openItemVisualPicker(ParamDef def) {
        this.f_96541_.m_91152_(new ItemVisualPickerScreen(this, Component.m_237113_("Pick " + def.label()),
                id -> { values.setRaw(def.key(), id.toString()); rebuild(); }));
    }

    private void openModelPicker(ParamDef def) {
        // The model picker returns a plain string id, which is stored as is. An empty id is shown
        // as "Item Icon" by `modelLabel`.
        this.f_96541_.m_91152_(new ModelPickerScreen(this,
                modelId -> { values.setRaw(def.key(), modelId); rebuild(); }));
    }

    private String nextSchool(String current) { return nextInArray(SCHOOLS, current); }

    /** Cycle through an array of values; returns the next after `current`, wrapping. */
    private String nextInArray(String[] options, String current) {
        for (int i = 0; i < options.length; i++) {
            // Wraps with modulo: for a three-entry array, the last entry yields the first. A value
            // not in the array, such as a stale or blank one, also restarts at `options[0]`.
            if (options[i].equals(current)) return options[(i + 1) % options.length];
        }
        return options[0];
    }

    private String shortName(String id) {
        // Splits at the first colon only: "minecraft:stone" gives "stone", and an id with no colon
        // is returned whole.
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /** The current value of a param, falling back to its default. */
    private String raw(ParamDef def) { return values.getRaw(def.key(), def.defaultValue()); }

    /** A registry id's short path ("minecraft:block.anvil.land" → "block.anvil.land"); "(none)" when unset. */
    private String soundLabel(String id) { return id.isBlank() ? "(none)" : shortName(id); }

    /** A model id's friendly title via the catalog (blank = item icon); falls back to the raw id. */
    private String modelLabel(String modelId) {
        // A blank id is treated as the item-icon case before the catalog is consulted.
        if (modelId.isBlank()) return "Item Icon";
        return ModelCatalog.get(modelId)
                .map(ModelCatalog.ModelEntry::displayName).orElse(modelId);
    }

    // ---- cell builders: render one ParamDef as the right control in an adaptive grid (values from `raw`) ----

    private void addCellButton(int x, int y, int w, String label, String tip, Button.OnPress action) {
        // Only added when the whole 16 px row sits inside the viewport, as with other scrolled
        // widgets.
        addScrolled(ThemedButton.themed(Component.m_237113_(label), action).tooltip(Component.m_237113_(tip))
                .bounds(x, y, w, ROW_HEIGHT).build());
    }

    // ======================================================================
    // Collapsible sections — group a component's knobs
    // ======================================================================

    /** Which section a param belongs to, decided by its bare key and its type. */
    private static Section sectionOf(String key, ParamType type) {
        // First match wins, so order matters. "castSoundVolume" goes to Sounds even when typed
        // SOUND, "particleScale" goes to Particles before the "Scale" rule could send it to
        // Visuals, and "stepCount" is not a step because the step rule needs a digit right after
        // "step".
        if (key.startsWith("castSound")) return Section.SOUNDS;
        if (key.startsWith("applyOnHitEffect") || key.startsWith("onHitEffect")) return Section.ON_HIT;
        if (type == ParamType.PARTICLE || key.startsWith("particle")) return Section.PARTICLES;
        if (key.matches("step\\d+.*")) return Section.STEPS;
        if (key.matches("outcome\\d+.*")) return Section.OUTCOMES;
        if (key.equals("spellId") || key.equals("spellLevel")) return Section.BOUND_SPELL;
        if (key.equals("damageOverTime") || key.startsWith("dot")) return Section.DOT;
        // Visuals catches the remaining picker-style types plus entity-related keys and any key
        // ending in "Scale". Everything else lands in General.
        if (type == ParamType.ITEM || type == ParamType.MODEL || type == ParamType.ENTITY || type == ParamType.SOUND
                || key.startsWith("entity") || key.equals("useEntity") || key.endsWith("Scale")) return Section.VISUALS;
        return Section.GENERAL;
    }

    /**
     * Bucket this instance's editor params into {@link Section}s, drawing only sections that have items. Every
     * section gets a header button that collapses/expands it; expanded ones render a param grid below.
     * Returns the y below the last section.
     */
    private int buildEffectSections(int x, int rowY, int w, String instanceKey) {
        // group params by section, preserving declaration order
        Map<Section, List<ParamDef>> sections = new LinkedHashMap<>();
        // Pre-filling every section in enum order fixes the drawing order. Params still keep their
        // declaration order inside each section, and empty sections are skipped below.
        for (Section s : Section.values()) sections.put(s, new ArrayList<>());
        for (ParamDef def : HybridSpellTemplate.componentParams(instanceKey, values)) {
            sections.get(sectionOf(rawKey(instanceKey, def), def.type())).add(def);
        }
        for (var e : sections.entrySet()) {
            Section section = e.getKey();
            List<ParamDef> defs = e.getValue();
            if (defs.isEmpty()) continue;
            boolean expanded = !COLLAPSED.contains(section);
            rowY = buildSectionHeader(x, rowY, w, instanceKey, section, defs.size(), expanded);
            if (expanded) rowY = buildParamGrid(x, rowY, w, instanceKey, defs);
            // The 4 px gap is added after every drawn section, collapsed or not.
            rowY += GAP; // small gap between sections
        }
        return rowY;
    }

    /** Collapsible header row; sections with repeatable items (particles, sounds, on-hit, steps, outcomes) get slot buttons. */
    private int buildSectionHeader(int x, int rowY, int w, String instanceKey, Section section, int count, boolean expanded) {
        // +/- slot buttons for the sections that hold repeatable items
        List<ThemedButton> slots = new ArrayList<>();
        final int slotW = 22;
        switch (section) {
            // Particle, on-hit, step and outcome slots get +/- buttons only when the template
            // reports that this instance has that feature. Sounds always get them.
            case PARTICLES -> {
                if (HybridSpellTemplate.hasPrimaryParticle(instanceKey)) {
                    slots.add(slotButton("+", "Add a particle slot", () -> HybridSpellTemplate.addParticleSlot(values, instanceKey), slotW));
                    slots.add(slotButton("-", "Remove the last particle slot", () -> HybridSpellTemplate.removeParticleSlot(values, instanceKey), slotW));
                }
            }
            case SOUNDS -> {
                slots.add(slotButton("+", "Stack another cast sound", () -> HybridSpellTemplate.addCastSoundSlot(values, instanceKey), slotW));
                slots.add(slotButton("-", "Remove the last cast sound", () -> HybridSpellTemplate.removeCastSoundSlot(values, instanceKey), slotW));
            }
            case ON_HIT -> {
                if (HybridSpellTemplate.hasOnHitEffect(instanceKey)) {
                    slots.add(slotButton("+", "Add another effect on hit", () -> HybridSpellTemplate.addOnHitEffectSlot(values, instanceKey), slotW));
                    slots.add(slotButton("-", "Remove the last effect on hit", () -> HybridSpellTemplate.removeOnHitEffectSlot(values, instanceKey), slotW));
                }
            }
            case STEPS -> {
                if (HybridSpellTemplate.hasStepPattern(instanceKey)) {
                    slots.add(slotButton("+", "Add a step", () -> HybridSpellTemplate.addStepSlot(values, instanceKey), slotW));
                    slots.add(slotButton("-", "Remove the last step", () -> HybridSpellTemplate.removeStepSlot(values, instanceKey), slotW));
                }
            }
            case OUTCOMES -> {
                if (HybridSpellTemplate.hasRouletteOutcomes(instanceKey)) {
                    slots.add(slotButton("+", "Add an outcome", () -> HybridSpellTemplate.addOutcomeSlot(values, instanceKey), slotW));
                    slots.add(slotButton("-", "Remove the last outcome", () -> HybridSpellTemplate.removeOutcomeSlot(values, instanceKey), slotW));
                }
            }
            default -> {}
        }
        // Each slot button takes 22 px plus a gap from the header, so with two slots the header is
        // w - 52 wide.
        int headerW = w - slots.size() * (slotW + GAP);
        // `COLLAPSED.remove` returns false when the section was expanded, and the section is then
        // added. One click therefore toggles it. `COLLAPSED` is static, so fold state is shared by
        // every instance of this screen.
        addScrolled(ThemedButton.themed(Component.m_237113_((expanded ? "▾ " : "▸ ") + section.title + " (" + count + ")"),
                        b -> { if (!COLLAPSED.remove(section)) COLLAPSED.add(section); rebuildMain(); })
                .style(expanded ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                .bounds(x, rowY, headerW, TAB_HEIGHT).build());
        int sx = x + headerW + GAP;
        for (ThemedButton s : slots) {
            // Slot buttons are built at (0, 0) by `slotButton` and only receive their real
            // position here, after the header width is known.
            s.m_252865_(sx);
            s.m_253211_(rowY);
            addScrolled(s);
            sx += slotW + GAP;
        }
        return rowY + ROW_STEP;
    }

    private ThemedButton slotButton(String label, String tip, Runnable action, int slotW) {
        // After the slot change runs, a full `rebuild` follows, since adding or removing slots
        // changes the param list and the counts in section headers.
        return ThemedButton.themed(Component.m_237113_(label), b -> { action.run(); rebuild(); })
                .style(label.equals("+") ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DANGER)
                .tooltip(Component.m_237113_(tip)).bounds(0, 0, slotW, TAB_HEIGHT).build();
    }

    // ======================================================================
    // Adaptive param grid
    // ======================================================================

    /** Lay a section's params into one or two columns (full width for spell-id cells), advancing y. */
    private int buildParamGrid(int x, int rowY, int w, String instanceKey, List<ParamDef> params) {
        // Two columns from 440 px of content width. With w = 794: cellW = (794 - 8) / 2 = 393, and
        // the second column starts 401 px in, leaving an 8 px gutter.
        int columns = w >= 440 ? 2 : 1;
        int cellW = (w - GAP * 2 * (columns - 1)) / columns;
        int col = 0;
        for (ParamDef def : params) {
            boolean wide = def.type() == ParamType.SPELL_ID; // spell-id cells need the room
            // A spell-id cell always takes a full row of its own. A half-filled row is closed
            // first, and the row also advances after the spell-id cell.
            if (wide && col != 0) { col = 0; rowY += ROW_STEP; } // flush a half-full row first
            int cx = x + col * (cellW + GAP * 2);
            int cw = wide ? w : cellW;
            addParamCell(cx, rowY, cw, instanceKey, def);
            // Types without a widget still use up their grid cell, because the column advances for
            // every param.
            if (wide || ++col >= columns) { col = 0; rowY += ROW_STEP; }
        }
        // An odd last cell still counts as a full row in the returned y.
        if (col != 0) rowY += ROW_STEP; // close a partial row
        return rowY;
    }

    private void addParamCell(int x, int y, int w, String instanceKey, ParamDef def) {
        String label = shortLabel(instanceKey, def);
        Tooltip tip = Tooltip.m_257550_(Component.m_237113_(label));
        switch (def.type()) {
            case FLOAT, INT -> {
                // The label takes half the cell, but the box keeps at least 70 px while the label
                // stays at least 60 px. w = 393 gives a 196 px label, and w = 100 gives 50,
                // because the `w / 2` cap wins.
                int lw = Math.min(w / 2, Math.max(60, w - 70));
                EditBox box = new ThemedEditBox(this.f_96547_, x + lw + 1, y + 1, w - lw - 2, ROW_HEIGHT - 2, Component.m_237113_(label));
                // The filter admits in-progress input such as "-", "." or "1.", which is stored
                // exactly as typed. Only an empty box is replaced by the param's default.
                box.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]*\\.?[0-9]*"));
                box.m_94144_(values.getRaw(def.key(), def.defaultValue()));
                box.m_94151_(s -> values.setRaw(def.key(), s.isEmpty() ? def.defaultValue() : s));
                box.m_257544_(tip);
                if (addScrolled(box)) addScrolledLabel(label, x, y + 4, lw - 4);
            }
            case SPELL_ID -> {
                // With the full 794 px width, the label gets 150 px, and the box gets 794 - 150 -
                // 70 - 4 - 2 = 568 px, leaving room for the Bind Offhand button.
                int lw = Math.min(150, w / 3);
                int bindW = 70; // "Bind Offhand" button on the right
                EditBox box = new ThemedEditBox(this.f_96547_, x + lw + 1, y + 1, w - lw - bindW - GAP - 2, ROW_HEIGHT - 2, Component.m_237113_(label));
                box.m_94199_(128);
                box.m_94144_(values.getRaw(def.key(), def.defaultValue()));
                box.m_257771_(Component.m_237113_("e.g. irons_spellbooks:firebolt"));
                // Stored exactly as typed, empty included, with no format check.
                box.m_94151_(s -> values.setRaw(def.key(), s));
                box.m_257544_(tip);
                if (addScrolled(box)) addScrolledLabel(label, x, y + 4, lw - 4);
                addScrolled(ThemedButton.themed(Component.m_237113_("Bind Offhand"),
                        b -> bindOffhandSpell(def))
                        .tooltip(Component.m_237113_("Copy the spell from the scroll/spellbook in your offhand"))
                        .bounds(x + w - bindW, y, bindW, ROW_HEIGHT).build());
            }
            case ITEM -> addCellButton(x, y, w, label + ": " + shortName(raw(def)), label, b -> openItemVisualPicker(def));
            case ENTITY -> addCellButton(x, y, w, label + ": " + shortName(raw(def)), label, b -> openPicker(ForgeRegistries.ENTITY_TYPES, def));
            case PARTICLE -> addCellButton(x, y, w, label + ": " + shortName(raw(def)), label, b -> openPicker(ForgeRegistries.PARTICLE_TYPES, def));
            case MOB_EFFECT -> addCellButton(x, y, w, label + ": " + shortName(raw(def)), label, b -> openPicker(ForgeRegistries.MOB_EFFECTS, def));
            case SOUND -> addCellButton(x, y, w, label + ": " + soundLabel(raw(def)), label, b -> openPicker(ForgeRegistries.SOUND_EVENTS, def));
            case MODEL -> addCellButton(x, y, w, label + ": " + modelLabel(raw(def)), label, b -> openModelPicker(def));
            // Split and flight patterns cycle through their arrays and rebuild only the main pane,
            // because the sidebar does not show them.
            case PATTERN -> addCellButton(x, y, w, label + ": " + raw(def), label + " (click to cycle)", b -> {
                values.setRaw(def.key(), nextInArray(SplitPatterns.ALL, raw(def)));
                rebuildMain();
            });
            case FLIGHT_PATTERN -> addCellButton(x, y, w, label + ": " + raw(def), label + " (click to cycle)", b -> {
                values.setRaw(def.key(), nextInArray(TrajectoryPatterns.ALL, raw(def)));
                rebuildMain();
            });
            case SCHOOL -> addCellButton(x, y, w, label + ": " + shortName(raw(def)), label + " (click to cycle)", b -> {
                values.setRaw(def.key(), nextSchool(raw(def)));
                rebuildMain();
            });
            case BOOLEAN -> {
                // `on` is captured when the widget is built, so the click writes its negation. The
                // `rebuildMain` that follows rebuilds the button from the new value before any
                // second click.
                boolean on = values.getBoolean(def.key(), Boolean.parseBoolean(def.defaultValue()));
                addScrolled(ThemedButton.themed(Component.m_237113_(label + ": " + (on ? "ON" : "OFF")), b -> {
                    values.setRaw(def.key(), String.valueOf(!on));
                    rebuildMain();
                }).style(on ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
                        .tooltip(Component.m_237113_(label + " (click to toggle)")).bounds(x, y, w, ROW_HEIGHT).build());
            }
            // No widget is added, but the grid has already reserved the cell.
            default -> { /* no widget */ }
        }
    }

    // ======================================================================
    // Craft
    // ======================================================================

    private void onCraft() {
        // Hand ordinal: -1 for a new scroll (no scroll loaded, or an import), 0 for the main hand,
        // 1 for the offhand.
        int handOrdinal = editingHand == null ? -1 : (editingHand == InteractionHand.MAIN_HAND ? 0 : 1);
        // The chosen icon is cached on the client under `CraftedSpell.ID` before the packet is
        // sent.
        ClientSpellIconCache.put(CraftedSpell.ID.toString(), spellIconItemId);
        ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket(
                template.id(), values, customName, handOrdinal, spellLevel, iconItemId, spellIconItemId));
        // The screen then calls `this.m_7379_()`, the same call the Close button makes.
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing order: backdrop, panel, title, divider, labels and scrollbar first, then
        // `super`, so the registered widgets paint above all of them.
        this.m_280273_(g);
        final int x = startX(), y = startY(), w = panelWidth(), h = panelHeight();
        ThemedPickerScreen.drawPanel(g, x, y, w, h);
        g.m_280137_(this.f_96547_, "Spell Maker", x + w / 2, y + 2, 0xFFFFFF);
        // sidebar | main divider
        int divX = x + SIDEBAR_WIDTH + GAP - 1;
        // The divider falls inside the gap between the panes: with `startX` = 20 it sits at x =
        // 173, from the tab row down to the panel bottom.
        g.m_280509_(divX, y + TAB_HEIGHT, divX + 1, y + h, ThemedPickerScreen.OUTLINE_COLOR);

        for (Label l : sidebarLabels) drawFittedLabel(g, l);
        for (Label l : mainLabels) drawFittedLabel(g, l);

        // scrollbar for the tab content (drawn over the right edge of the main pane)
        ThemedPickerScreen.drawScrollbar(g, mainX() + mainWidth() - SCROLLBAR_WIDTH, viewportTop, viewportBottom, scroll, maxScroll);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Draw a label, shrinking it down to fit its cell when the text is too wide. */
    private void drawFittedLabel(GuiGraphics g, Label l) {
        // Text that fits is drawn unscaled at the label's position.
        int textW = this.f_96547_.m_92895_(l.text());
        if (textW <= l.maxWidth()) {
            g.m_280056_(this.f_96547_, l.text(), l.x(), l.y(), l.color(), false);
            return;
        }
        // Example: 150 px of text in a 100 px cell gives scale 0.667. The label is moved down (8 -
        // 5.33) / 2 ≈ 1.33 px so the shrunken line stays centred on the usual 8 px line.
        float scale = (float) l.maxWidth() / (float) textW; // shrink to fit — the cell never overlaps a neighbour
        // The transform is saved, moved to the label's corner, scaled on x and y, used to draw at
        // the origin, and then restored, so later drawing is unaffected.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(l.x(), l.y() + (8 - 8 * scale) / 2f, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(this.f_96547_, l.text(), 0, 0, l.color(), false);
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_7043_() {
        // This override returns false with no other logic.
        return false;
    }
}
