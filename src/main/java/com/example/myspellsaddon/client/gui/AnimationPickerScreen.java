/*
 * Offers every cast-animation id from SpellAnimationIds as one themed picker section, labelled by
 * its display name and sorted by that label. The base picker renders the list and calls back
 * onPicked, which forwards the raw id to the caller's consumer.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellAnimationIds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Flat list of the finite set of cast-animation ids. */
public class AnimationPickerScreen extends ThemedPickerScreen<String> {

    private final Consumer<String> onPick;

    public AnimationPickerScreen(Screen parent, Consumer<String> onPick) {
        super(parent, Component.m_237113_("Pick Cast Animation"));
        this.onPick = onPick;
    }

    @Override
    protected List<Section<String>> buildSections() {
        List<Entry<String>> entries = new ArrayList<>();
        for (String id : SpellAnimationIds.ALL) {
            entries.add(new Entry<>(id, SpellAnimationIds.displayName(id), id));
        }
        // Sorts by label rather than id so the list reads alphabetically as shown.
        // String.compareTo is case-sensitive, so uppercase labels come before lowercase ones.
        entries.sort((a, b) -> a.label().compareTo(b.label()));
        return List.of(new Section<>("Animations", entries));
    }

    @Override
    protected void onPicked(String value) {
        onPick.accept(value);
    }
}
