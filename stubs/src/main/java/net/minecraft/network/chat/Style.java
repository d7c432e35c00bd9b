/* Plain stand-in for Minecraft (client): a text style; only the colour is kept. */
package net.minecraft.network.chat;

public final class Style {
    /** No colour (EMPTY). */
    public static final Style f_131099_ = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    /** The colour, or null (getColor). */
    public TextColor m_131135_() {
        return color;
    }

    /** A copy with this RGB colour (withColor). */
    public Style m_178520_(int rgb) {
        return new Style(new TextColor(rgb & 0xFFFFFF));
    }
}
