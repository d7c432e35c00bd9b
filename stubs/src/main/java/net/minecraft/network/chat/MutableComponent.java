/* Plain stand-in for Minecraft (client): a text whose style can be changed in place. */
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.f_131099_;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    /** Applies a change to the style (withStyle). */
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    /** Takes a chat colour (withStyle). */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_178520_(format.m_126665_());
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
