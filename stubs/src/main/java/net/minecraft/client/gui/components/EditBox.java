/* Plain stand-in for Minecraft (client): a one-line text field. Typing appends at the end when the
 * filter accepts the result, Backspace (259) removes the last character; no cursor or selection. */
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Takes the text, cut to the max length, when the filter accepts it (setValue). */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed(text);
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Called with the text after each change (setResponder). */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed(value);
        }
    }

    /** Shown while the box is empty and unfocused (setHint). */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** isVisible */
    public boolean m_94213_() {
        return f_93624_;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_94213_() || !m_93696_()) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        String typed = String.valueOf(c);
        if (value.length() >= maxLength) typed = "";
        String next = value + typed;
        if (filter.test(next)) {
            value = next;
            changed(value);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94213_() || !m_93696_() || keyCode != 259) return false;
        if (!value.isEmpty()) {
            String next = value.substring(0, value.length() - 1);
            if (filter.test(next)) {
                value = next;
                changed(value);
            }
        }
        return true;
    }

    /** A framed black box with the text's visible end, or the hint. */
    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!m_94213_()) return;
        int x = m_252754_(), y = m_252907_(), w = f_93618_, h = f_93619_;
        guiGraphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        int textY = y + (h - 8) / 2;
        if (value.isEmpty() && hint != null && !m_93696_()) {
            TextColor color = hint.m_7383_().m_131135_();
            guiGraphics.m_280056_(font, hint.getString(), x + 4, textY,
                    color == null ? 0xE0E0E0 : color.m_131265_(), true);
            return;
        }
        String shown = value;
        while (font.m_92895_(shown) > w - 8) shown = shown.substring(1);
        guiGraphics.m_280056_(font, shown, x + 4, textY, 0xE0E0E0, true);
    }

    private void changed(String text) {
        if (responder != null) responder.accept(text);
    }
}
