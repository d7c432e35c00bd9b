/*
 * Draws buttons as flat rectangles colored by a Style and creates them through a fluent Builder
 * that gathers label, action, bounds, style and an optional tooltip before constructing one. At
 * render time a Palette is chosen from the style, fixed gray colors replace it when the f_93623_
 * flag is off, and labels too wide for the button are shortened.
 */
package com.example.myspellsaddon.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * A flat, theme-matching button.
 *
 * <p>Build one with {@link #themed(Component, Button.OnPress)}, chaining style/bounds/tooltip.
 */
public class ThemedButton extends Button {

    public enum Style {
        /** Dark red. */
        DEFAULT,
        /** Green. */
        PRIMARY,
        /** Destructive (delete, cancel) - red. */
        DANGER,
        /** Blue. */
        ACCENT
    }

    /** Border (idle/hover) and fill colors for a style. */
    private record Palette(int borderIdle, int borderHover, int fill) {}

    /**
     * Opaque ARGB colors. The case labels in palette() name Style constants, while the arrow
     * results name these same-named fields.
     */
    private static final Palette DEFAULT = new Palette(0xFF7A2020, 0xFFC23B3B, 0xFF241012);
    private static final Palette PRIMARY = new Palette(0xFF3FA34D, 0xFF56C767, 0xFF1F3D25);
    private static final Palette DANGER = new Palette(0xFFB33A3A, 0xFFE04F4F, 0xFF3D1F1F);
    private static final Palette ACCENT = new Palette(0xFF4FA8E0, 0xFF7EC4F2, 0xFF1F3242);

    private static final int BORDER_DISABLED = 0xFF5A5A5A;
    private static final int FILL_DISABLED = 0xFF2A2C2E;

    private final Style style;

    private ThemedButton(int x, int y, int width, int height, Component message,
                         Button.OnPress onPress, Style style) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.style = style;
    }

    /**
     * A style without its own case, DEFAULT included, falls to the DEFAULT palette.
     */
    private Palette palette() {
        return switch (style) {
            case PRIMARY -> PRIMARY;
            case DANGER -> DANGER;
            case ACCENT -> ACCENT;
            default -> DEFAULT;
        };
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        Palette pal = palette();

        // The disabled check wins over the m_198029_ check, so a disabled button never shows the
        // hover border.
        int border = !f_93623_ ? BORDER_DISABLED : (m_198029_() ? pal.borderHover() : pal.borderIdle());
        int fill = f_93623_ ? pal.fill() : FILL_DISABLED;

        // The fill overdraws all but the outer 2 pixels, so a button under 4 pixels wide or tall
        // shows only border color.
        guiGraphics.m_280509_(x, y, x + w, y + h, border);          // border, left as a 2px ring
        guiGraphics.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, fill); // fill

        int textColor = f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        Font font = Minecraft.m_91087_().f_91062_;
        // Vertically centers an 8-pixel line, e.g. height 13 puts the text at y + 2.
        guiGraphics.m_280653_(font, fitText(font, m_6035_(), w), x + w / 2, y + (h - 8) / 2, textColor);
    }

    /** Shrinks a label with an ellipsis so it never spills past the button edge. */
    private static Component fitText(Font font, Component message, int width) {
        // Keeps 3 pixels clear on each side. For a 44-wide button the limit is 38, and a wider
        // label is cut to 38 minus the width of the ellipsis before the ellipsis is appended. The
        // result is rebuilt from plain text, so any color on the original is dropped.
        int maxTextWidth = Math.max(0, width - 6);
        if (font.m_92852_(message) <= maxTextWidth) {
            return message;
        }
        String truncated = font.m_92834_(message.getString(),
                Math.max(0, maxTextWidth - font.m_92895_("...")));
        return Component.m_237113_(truncated + "...");
    }

    /** Start building a themed button. {@code message} is the label; {@code onPress} the action. */
    public static Builder themed(Component message, Button.OnPress onPress) {
        return new Builder(message, onPress);
    }

    public static final class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        /**
         * Without bounds() the button is 150 by 20 at 0, 0, and without style() it uses DEFAULT.
         */
        private int x, y, width = 150, height = 20;
        private Style style = Style.DEFAULT;
        private Tooltip tooltip;

        private Builder(Component message, Button.OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder style(Style style) {
            this.style = style;
            return this;
        }

        public Builder tooltip(Component tooltipMessage) {
            this.tooltip = Tooltip.m_257550_(tooltipMessage);
            return this;
        }

        public ThemedButton build() {
            ThemedButton button = new ThemedButton(x, y, width, height, message, onPress, style);
            // Applies a tooltip only when tooltip() was called.
            if (tooltip != null) {
                button.m_257544_(tooltip);
            }
            return button;
        }
    }
}
