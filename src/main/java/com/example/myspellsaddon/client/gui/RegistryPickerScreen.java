/*
 * Presents every key of a Forge registry, grouped into one section per namespace. The TreeMap
 * keeps namespaces in alphabetical order. Each entry is labelled and sorted by its path, with the
 * full id string as its third field. The registry is read afresh whenever buildSections runs, and
 * the chosen ResourceLocation is passed unchanged to the consumer.
 */
package com.example.myspellsaddon.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Namespace-sectioned picker over a Forge registry. Reads the live registry
 * when the sections are built.
 */
public class RegistryPickerScreen extends ThemedPickerScreen<ResourceLocation> {

    private final IForgeRegistry<?> registry;
    private final Consumer<ResourceLocation> onPick;

    public RegistryPickerScreen(Screen parent, Component title, IForgeRegistry<?> registry,
                                Consumer<ResourceLocation> onPick) {
        super(parent, title);
        this.registry = registry;
        this.onPick = onPick;
    }

    @Override
    protected List<Section<ResourceLocation>> buildSections() {
        Map<String, List<Entry<ResourceLocation>>> byNamespace = new TreeMap<>();
        for (ResourceLocation key : this.registry.getKeys()) {
            byNamespace.computeIfAbsent(key.m_135827_(), ns -> new ArrayList<>())
                    .add(new Entry<>(key, key.m_135815_(), key.toString()));
        }
        List<Section<ResourceLocation>> sections = new ArrayList<>();
        byNamespace.forEach((namespace, entries) -> {
            // Sorts within each namespace by path; the TreeMap iteration has already ordered the
            // namespaces themselves.
            entries.sort((a, b) -> a.label().compareTo(b.label()));
            sections.add(new Section<>(namespace, entries));
        });
        return sections;
    }

    @Override
    protected void onPicked(ResourceLocation value) {
        this.onPick.accept(value);
    }
}
