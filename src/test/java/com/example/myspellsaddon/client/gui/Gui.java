package com.example.myspellsaddon.client.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.example.myspellsaddon.TestWorld;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/**
 * The player's hands on the stand-in client: the mod started (TestWorld), a game folder of its own in a temp dir
 * holding one resource pack with a Spell Maker model, and clicks on the widget a label names.
 */
final class Gui {
    static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("spellmaker-game");
            Path model = GAME_DIR.resolve("resourcepacks/spears/assets/spears/models/spellmaker/ice_spear.json");
            Files.createDirectories(model.getParent());
            Files.writeString(model, "{\"parent\": \"minecraft:item/generated\"}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("standin.gameDir", GAME_DIR.toString());
    }

    final TestWorld world = new TestWorld();
    final Minecraft mc = Minecraft.m_91087_();

    Gui() {
        mc.f_91074_ = world.caster;
        mc.guiWidth = 854;
        mc.guiHeight = 480;
    }

    Screen screen() {
        return mc.f_91080_;
    }

    List<AbstractWidget> widgets() {
        return screen().m_6702_().stream().filter(w -> w instanceof AbstractWidget).map(w -> (AbstractWidget) w).toList();
    }

    List<String> labels() {
        return widgets().stream().map(w -> w.m_6035_().getString()).toList();
    }

    /** The first widget labelled with the text, else the first whose label starts with it. */
    AbstractWidget widget(String label) {
        AbstractWidget found = widgets().stream().filter(w -> w.m_6035_().getString().equals(label)).findFirst()
                .orElse(widgets().stream().filter(w -> w.m_6035_().getString().startsWith(label)).findFirst().orElse(null));
        assertNotNull(found, "no \"" + label + "\" among " + labels());
        return found;
    }

    /** The last widget whose label starts with the text. */
    AbstractWidget last(String label) {
        List<AbstractWidget> found = widgets().stream().filter(w -> w.m_6035_().getString().startsWith(label)).toList();
        assertNotNull(found.isEmpty() ? null : found, "no \"" + label + "\" among " + labels());
        return found.get(found.size() - 1);
    }

    String value(String label) {
        return ((EditBox) widget(label)).m_94155_();
    }

    /** Clicks the box, erases it and types the text. */
    void setText(String label, String text) {
        click(label);
        for (int i = value(label).length(); i > 0; i--) screen().m_7933_(259, 0, 0);
        type(text);
    }

    /** Presses K in game, as a player opens the Spell Maker. */
    void openSpellMaker() {
        mc.m_91152_(null);
        mc.f_91068_.m_90893_(0L, 75, 0, 1, 0);
        mc.m_91398_();
    }

    /** Adds an effect through the Add Effect picker's search and Enter, every sub-filter set to All. */
    void addEffect(String search) {
        click("+ Add Effect");
        click("Search");
        type(search);
        allTabs();
        click("Search");
        enter();
    }

    /** Clicks each category's "All" sub-filter tab (the picker keeps its tabs between openings). */
    void allTabs() {
        for (int i = 0; i < labels().stream().filter(l -> l.startsWith("All (")).count(); i++) {
            click(widgets().stream().filter(w -> w.m_6035_().getString().startsWith("All (")).toList().get(i));
        }
    }

    /** Unfolds the Spell Maker's section when it is folded (folds are kept between openings). */
    void unfold(String section) {
        if (labels().stream().anyMatch(l -> l.startsWith("\u25b8 " + section))) click("\u25b8 " + section);
    }

    void click(String label) {
        click(widget(label));
    }

    void click(AbstractWidget w) {
        screen().m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
    }

    void type(String text) {
        for (char c : text.toCharArray()) screen().m_5534_(c, 0);
    }

    void enter() {
        screen().m_7933_(257, 0, 0);
    }

    /** Mouse wheel notches over the middle of the screen; negative scrolls down. */
    void wheel(int notches) {
        for (int i = 0; i < Math.abs(notches); i++) screen().m_6050_(mc.guiWidth / 2.0, mc.guiHeight / 2.0, Math.signum(notches));
    }

    GuiGraphics render() {
        GuiGraphics g = new GuiGraphics(mc.guiWidth, mc.guiHeight);
        screen().m_88315_(g, 0, 0, 0f);
        return g;
    }
}
