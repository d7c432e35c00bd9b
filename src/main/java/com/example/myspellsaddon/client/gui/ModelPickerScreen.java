/*
 * Lists model ids from ModelCatalog as one picker section. A "None" entry with an empty-string
 * value is pinned first, and the rest are sorted by display name. The chosen id, or "" for none,
 * goes straight to the caller's consumer. Initialisation calls ModelDiscovery.ensureScanned before
 * handing over to the base class.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.client.ModelDiscovery;
import com.example.myspellsaddon.spellmaker.ModelCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Flat list of the discovered model ids, with "None" as the first choice.
 */
public class ModelPickerScreen extends ThemedPickerScreen<String> {

    private final Consumer<String> onPick;

    public ModelPickerScreen(Screen parent, Consumer<String> onPick) {
        super(parent, Component.m_237113_("Pick Model"));
        this.onPick = onPick;
    }

    @Override
    protected void m_7856_() {
        ModelDiscovery.ensureScanned();
        super.m_7856_();
    }

    @Override
    protected List<Section<String>> buildSections() {
        List<Entry<String>> models = new ArrayList<>();
        for (ModelCatalog.ModelEntry entry : ModelCatalog.all()) {
            models.add(new Entry<>(entry.id(), entry.displayName(), entry.id()));
        }
        // Sorts by display label, case-sensitively, before "None" is prepended.
        models.sort((a, b) -> a.label().compareTo(b.label()));

        List<Entry<String>> entries = new ArrayList<>();
        // Added after sorting so it stays at the top regardless of labels. Its value is the empty
        // string, which is what the consumer receives for no model.
        entries.add(new Entry<>("", "None (use item icon)", "none - render the plain item icon"));
        entries.addAll(models);
        return List.of(new Section<>("Models", entries));
    }

    @Override
    protected void onPicked(String value) {
        onPick.accept(value);
    }
}
