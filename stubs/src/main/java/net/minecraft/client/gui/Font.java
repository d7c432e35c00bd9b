/* Plain stand-in for Minecraft (client): a fixed-width font, every character 6 px wide and 8 px tall. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    /** Pixels each character advances. */
    static final int CHAR_WIDTH = 6;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** The longest start of the text that fits the width (plainSubstrByWidth). */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }
}
