/* Plain stand-in for Minecraft (client): the keyboard's callback. A key pressed while a screen is open goes to the
 * screen; otherwise it clicks the options' key mappings bound to it. */
package net.minecraft.client;

public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** keyPress; action 1 is a press (GLFW_PRESS), 0 a release. */
    public void m_90893_(long window, int key, int scanCode, int action, int modifiers) {
        if (action != 1) return;
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7933_(key, scanCode, modifiers);
            return;
        }
        for (KeyMapping mapping : minecraft.keyMappings) {
            if (mapping.keyCode() == key) mapping.click();
        }
    }
}
