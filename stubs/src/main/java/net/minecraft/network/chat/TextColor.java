/* Plain stand-in for Minecraft (client): an RGB text colour. */
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    TextColor(int value) {
        this.value = value;
    }

    /** The RGB value (getValue). */
    public int m_131265_() {
        return value;
    }
}
