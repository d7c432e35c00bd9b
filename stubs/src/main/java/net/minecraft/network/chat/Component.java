/* Plain stand-in for Minecraft (client): a chat/GUI text with a style. */
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** The style (getStyle). */
    Style m_7383_();

    /** A plain text (literal). */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** An empty text (empty). */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }
}
