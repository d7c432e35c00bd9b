/* Plain stand-in for Minecraft (client): a screen holding widgets. Clicks go to the widget under the
 * pointer, keys and typing to the focused one, the wheel to the widget under the pointer; Escape
 * closes, Tab moves the focus. A host drives it through m_6375_, m_7933_, m_5534_ and m_6050_ and
 * paints it with m_88315_ into a GuiGraphics. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Takes the window size and lays the screen out afresh (init). */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** Adds the widgets (init). */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener widget) {
        children.remove(widget);
    }

    /** clearWidgets */
    protected void m_169413_() {
        children.clear();
    }

    /** The widgets, in the order they were added (children). */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** getFocused */
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    /** setInitialFocus */
    protected void m_264313_(GuiEventListener listener) {
        m_7522_(listener);
    }

    /** Draws the widgets (render). */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Dims what lies behind the screen (renderBackground). */
    public void m_280273_(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** The first widget that takes the click gets the focus (mouseClicked). */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : children) {
            // A click may rebuild the widget list; the loop ends right after it.
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : children) {
            if (widget.m_5953_(mouseX, mouseY)) return widget.m_6050_(mouseX, mouseY, delta);
        }
        return false;
    }

    /** Escape closes, the focused widget comes next, then Tab (Shift+Tab back) moves the focus (keyPressed). */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (keyCode != 258) return false;
        List<AbstractWidget> reachable = children.stream().filter(w -> w.f_93623_ && w.f_93624_).toList();
        if (reachable.isEmpty()) return false;
        int at = reachable.indexOf(focused);
        int step = (modifiers & 1) != 0 ? -1 : 1;
        int next = at < 0 ? (step > 0 ? 0 : reachable.size() - 1) : Math.floorMod(at + step, reachable.size());
        m_7522_(reachable.get(next));
        return true;
    }

    /** charTyped */
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }
}
