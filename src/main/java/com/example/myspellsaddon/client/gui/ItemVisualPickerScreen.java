/*
 * Shows the mod's grenade items as a grid of icon buttons, ten per row and five rows at a time. It
 * returns the chosen item's registry id to a consumer before going back to the parent. The item
 * list is collected once, by reflection, in the constructor. scrollRow is the only mutable state,
 * and every change to it (arrow buttons or mouse wheel) rebuilds all widgets. A search button
 * swaps this screen for a RegistryPickerScreen over the whole item registry, reusing the same
 * parent, title and consumer.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.registry.ModItems;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item (icon-only) visual picker: the grenade items rendered as 24px item-icon
 * buttons with tooltips, row scrolling on overflow, and a search-all button
 * that opens the full item registry browser.
 */
public class ItemVisualPickerScreen extends Screen {

    // --- Layout --------------------------------------------------------------

    private static final int ICON_SIZE = 24;
    private static final int ICON_GAP = 4;
    private static final int ICONS_PER_ROW = 10;
    /**
     * The panel and title are drawn above the grid, starting at GRID_TOP - 24.
     */
    private static final int GRID_TOP = 30;
    private static final int VISIBLE_ROWS = 5;

    // --- State -----------------------------------------------------------------

    private final Screen parent;
    private final Consumer<ResourceLocation> onPick;
    private final List<Item> grenadeItems;
    /**
     * Index of the first visible row, clamped into 0..maxScrollRow by rebuild and the wheel
     * handler.
     */
    private int scrollRow = 0;

    public ItemVisualPickerScreen(Screen parent, Component title, Consumer<ResourceLocation> onPick) {
        super(title);
        this.parent = parent;
        this.onPick = onPick;
        this.grenadeItems = grenadeItems();
    }

    /**
     * Grenade items from {@link ModItems}, found by reflection as registered ids
     * ending in {@code _grenade}, sorted by id path.
     */
    private static List<Item> grenadeItems() {
        // Reads only fields typed as RegistryObject, as static values. Entries not yet present,
        // not Items, or whose id path lacks the suffix are skipped, and fields the reflective read
        // cannot access are silently ignored.
        List<Item> items = new ArrayList<>();
        for (Field field : ModItems.class.getDeclaredFields()) {
            if (!RegistryObject.class.isAssignableFrom(field.getType())) continue;
            try {
                RegistryObject<?> registryObject = (RegistryObject<?>) field.get(null);
                if (registryObject.isPresent()
                        && registryObject.get() instanceof Item item
                        && registryObject.getId().m_135815_().endsWith("_grenade")) {
                    items.add(item);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // Sorts by the path part of the registry id only, ignoring the namespace.
        items.sort(Comparator.comparing(item -> ForgeRegistries.ITEMS.getKey(item).m_135815_()));
        return items;
    }

    @Override
    protected void m_7856_() {
        this.rebuild();
    }

    private void rebuild() {
        this.m_169413_();

        // Ten 24px icons with nine 4px gaps give a 276px grid.
        int gridWidth = ICONS_PER_ROW * (ICON_SIZE + ICON_GAP) - ICON_GAP;
        int gridLeft = (this.f_96543_ - gridWidth) / 2;
        // Ceiling division. For example, 23 items give 3 rows, so maxScrollRow is 0 and no arrows
        // appear; 57 items give 6 rows and maxScrollRow 1.
        int totalRows = (this.grenadeItems.size() + ICONS_PER_ROW - 1) / ICONS_PER_ROW;
        int maxScrollRow = Math.max(0, totalRows - VISIBLE_ROWS);
        // Clamps only from above; the scroll handlers keep the value from going below zero.
        this.scrollRow = Math.min(this.scrollRow, maxScrollRow);

        int firstIndex = this.scrollRow * ICONS_PER_ROW;
        // The visible slice holds at most 50 items, starting at the first visible row.
        int lastIndex = Math.min(this.grenadeItems.size(), firstIndex + VISIBLE_ROWS * ICONS_PER_ROW);
        for (int i = firstIndex; i < lastIndex; i++) {
            int slot = i - firstIndex;
            int col = slot % ICONS_PER_ROW;
            int row = slot / ICONS_PER_ROW;
            int x = gridLeft + col * (ICON_SIZE + ICON_GAP);
            int y = GRID_TOP + row * (ICON_SIZE + ICON_GAP);
            Item item = this.grenadeItems.get(i);
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // Each button captures its own id; pressing it reports that id, then returns to the
            // parent.
            IconButton button = new IconButton(x, y, ICON_SIZE, new ItemStack(item), b -> {
                this.onPick.accept(id);
                this.m_7379_();
            });
            button.m_257544_(Tooltip.m_257550_(Component.m_237113_(id.m_135815_())));
            this.m_142416_(button);
        }

        int gridBottom = GRID_TOP + VISIBLE_ROWS * (ICON_SIZE + ICON_GAP);
        if (maxScrollRow > 0) {
            Button up = ThemedButton.themed(Component.m_237113_("^"), b -> {
                this.scrollRow = Math.max(0, this.scrollRow - 1);
                this.rebuild();
            }).bounds(gridLeft + gridWidth + 8, GRID_TOP, 16, 16).build();
            up.f_93623_ = this.scrollRow > 0;
            this.m_142416_(up);
            Button down = ThemedButton.themed(Component.m_237113_("v"), b -> {
                // maxScrollRow comes from this rebuild, and it stays valid because the item list
                // never changes after construction.
                this.scrollRow = Math.min(maxScrollRow, this.scrollRow + 1);
                this.rebuild();
            }).bounds(gridLeft + gridWidth + 8, gridBottom - 16, 16, 16).build();
            down.f_93623_ = this.scrollRow < maxScrollRow;
            this.m_142416_(down);
        }
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Search All Items"), b -> this.searchAll())
                .style(ThemedButton.Style.PRIMARY)
                .bounds(this.f_96543_ / 2 - 90, gridBottom + 10, 180, 16).build());
        this.m_142416_(ThemedButton.themed(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .style(ThemedButton.Style.DANGER)
                .bounds(this.f_96543_ / 2 - 90, gridBottom + 10 + 20, 180, 16).build());
    }

    private void searchAll() {
        // Opens the full item registry picker in place of this screen, with the same parent.
        this.f_96541_.m_91152_(new RegistryPickerScreen(this.parent, this.f_96539_, ForgeRegistries.ITEMS, this.onPick));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int totalRows = (this.grenadeItems.size() + ICONS_PER_ROW - 1) / ICONS_PER_ROW;
        int maxScrollRow = Math.max(0, totalRows - VISIBLE_ROWS);
        // Each wheel notch moves one row against the sign of delta. The screen rebuilds even when
        // the row did not change.
        this.scrollRow = Math.max(0, Math.min(maxScrollRow, this.scrollRow - (int) Math.signum(delta)));
        this.rebuild();
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        int gridWidth = ICONS_PER_ROW * (ICON_SIZE + ICON_GAP) - ICON_GAP;
        // Leaves 28px on each side of the grid, room for the 16px arrow column placed 8px to its
        // right.
        int panelWidth = gridWidth + 56;
        // The panel bottom lines up with the Cancel button's bottom edge: grid bottom + 10 + 20 +
        // 16.
        int panelBottom = GRID_TOP + VISIBLE_ROWS * (ICON_SIZE + ICON_GAP) + 10 + 20 + 16;
        ThemedPickerScreen.drawPanel(guiGraphics, (this.f_96543_ - panelWidth) / 2, GRID_TOP - 24, panelWidth, panelBottom - (GRID_TOP - 24));
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GRID_TOP - 20, 0xFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Icon-only picker button: themed frame with the item stack drawn at 16x16. */
    private static class IconButton extends Button {

        private final ItemStack previewStack;

        IconButton(int x, int y, int size, ItemStack previewStack, Button.OnPress onPress) {
            // The message is empty because the icon stands in for the label, and the tooltip set
            // in rebuild names the item.
            super(x, y, size, size, Component.m_237119_(), onPress, Button.f_252438_);
            this.previewStack = previewStack;
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = this.m_252754_();
            int y = this.m_252907_();
            // The outer fill switches to the lighter green when m_198029_ is true. A dark fill
            // inset by 2px then leaves a green border.
            guiGraphics.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_,
                    this.m_198029_() ? 0xFF56C767 : 0xFF3FA34D);
            guiGraphics.m_280509_(x + 2, y + 2, x + this.f_93618_ - 2, y + this.f_93619_ - 2, 0xFF1F3D25);
            // Centres the 16px item icon, so a 24px button offsets it by 4px each way.
            guiGraphics.m_280480_(this.previewStack, this.m_252754_() + (this.f_93618_ - 16) / 2, this.m_252907_() + (this.f_93619_ - 16) / 2);
        }
    }
}
