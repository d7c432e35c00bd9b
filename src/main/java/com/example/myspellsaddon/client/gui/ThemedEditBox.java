package com.example.myspellsaddon.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A flat, theme-matching {@link EditBox}: a thin border ring that brightens on hover and turns
 * theme-green while focused, drawn over an opaque fill that covers the vanilla box texture.
 */
public class ThemedEditBox extends EditBox {

    private static final int BORDER_IDLE = 0xFF7A2020;
    private static final int BORDER_HOVER = 0xFFC23B3B;
    private static final int BORDER_FOCUSED = 0xFF3FA34D; // same theme green ThemedButton uses
    private static final int FILL = 0xFF140A0C;

    public ThemedEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hidden boxes draw nothing, not even the border.
        if (!m_94213_()) return; // hidden

        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();

        // Paint an opaque fill over the vanilla texture so no white edge peeks around it.
        guiGraphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, FILL);

        super.m_87963_(guiGraphics, mouseX, mouseY, partialTick); // text, cursor, caret, selection

        // Focus outranks hover. The ring is drawn after the text so it sits over the vanilla
        // frame.
        int border = m_93696_() ? BORDER_FOCUSED : (m_274382_() ? BORDER_HOVER : BORDER_IDLE);
        // Each strip covers 1px outside and 1px inside the edge. The side strips stop short of the
        // top and bottom strips, so no corner is painted twice.
        guiGraphics.m_280509_(x - 1, y - 1, x + w + 1, y + 1, border);            // top
        guiGraphics.m_280509_(x - 1, y + h - 1, x + w + 1, y + h + 1, border);   // bottom
        guiGraphics.m_280509_(x - 1, y + 1, x + 1, y + h - 1, border);           // left
        guiGraphics.m_280509_(x + w - 1, y + 1, x + w + 1, y + h - 1, border);   // right
    }
}
