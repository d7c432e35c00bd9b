/* Plain stand-in for Minecraft (client): the client singleton with its font, the player (set by the
 * host), the open screen, the keyboard and the client tick. The GUI-scaled window size is a setting the host may
 * change. Made on first use, which a host does after constructing the mods: like Forge's client start it then posts
 * RegisterKeyMappingsEvent on the mod bus. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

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
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    private final ResourceManager resourceManager = new ResourceManager();
    /** The options' key mappings. */
    final List<KeyMapping> keyMappings = new ArrayList<>();

    /** getInstance */
    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(instance.keyMappings));
        }
        return instance;
    }

    /** One client tick: the client tick event's start and end (tick). */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** Makes the screen current and lays it out at the window size; null closes it (setScreen). */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }
}
