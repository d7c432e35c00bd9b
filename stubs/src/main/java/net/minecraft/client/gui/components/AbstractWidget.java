/* Plain stand-in for Minecraft (client): a rectangle on a screen that draws itself and takes clicks
 * while active and visible. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** active: takes clicks and keys */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    /** isHovered, as of the last render */
    protected boolean f_93622_;
    private int x;
    private int y;
    private final Component message;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** Notes the hover state and draws the widget when visible (render). */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    /** A left click inside an active, visible widget runs onClick (mouseClicked). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || !m_7972_(button) || !m_93680_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** isValidClickButton */
    protected boolean m_7972_(int button) {
        return button == 0;
    }

    /** clicked */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return m_5953_(mouseX, mouseY);
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** getWidth */
    public int m_5711_() {
        return f_93618_;
    }

    /** getHeight */
    public int m_93694_() {
        return f_93619_;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** isHovered */
    public boolean m_274382_() {
        return f_93622_;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }
}
