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

    /** The first widget whose label starts with the text. */
    AbstractWidget widget(String label) {
        AbstractWidget found = widgets().stream().filter(w -> w.m_6035_().getString().startsWith(label)).findFirst().orElse(null);
        assertNotNull(found, "no \"" + label + "\" among " + labels());
        return found;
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
