/* Plain stand-in for Minecraft (client): the client singleton with its font, the player (set by the
 * host) and the open screen. The GUI-scaled window size is a setting the host may change. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** The client's player (player); null until the host sets it. */
    public Player f_91074_;
    /** The open screen (screen), or null. */
    public Screen f_91080_;
    /** GUI-scaled window size handed to a screen when it opens. */
    public int guiWidth = 854;
    public int guiHeight = 480;

    /** getInstance */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Makes the screen current and lays it out at the window size; null closes it (setScreen). */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }
}
