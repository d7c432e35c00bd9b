/* Plain stand-in for Minecraft (client): a named key binding. Each press of its key counts a click, which
 * consumeClick hands back one at a time. */
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;
    private int clickCount;

    /** A keyboard key by its GLFW key code; name and category are translation keys. */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** consumeClick: true once for each press not yet taken. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    int keyCode() {
        return keyCode;
    }

    void click() {
        clickCount++;
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }
}
