/* Plain stand-in for Minecraft (client): the chat colours the mod names, each with its RGB value. */
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA),
    RED(0xFF5555),
    YELLOW(0xFFFF55);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** The RGB colour (getColor). */
    public Integer m_126665_() {
        return color;
    }
}
