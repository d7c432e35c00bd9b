package com.example.myspellsaddon.client;

import com.example.myspellsaddon.client.gui.SpellMakerScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** The Spell Maker's start in game: a key (K unless rebound in Controls) that opens it while no screen is open. */
public final class SpellMakerKey {
    /** GLFW's key code for K. */
    private static final int KEY_K = 75;

    public static final KeyMapping OPEN_SPELL_MAKER =
            new KeyMapping("key.myspellsaddon.open_spell_maker", KEY_K, "key.categories.myspellsaddon");

    private SpellMakerKey() {
    }

    /** Client only: registers the key on the mod bus and watches it on the client tick. */
    public static void init(IEventBus modBus) {
        modBus.addListener(SpellMakerKey::onRegisterKeyMappings);
        MinecraftForge.EVENT_BUS.addListener(SpellMakerKey::onClientTick);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SPELL_MAKER);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        while (OPEN_SPELL_MAKER.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) minecraft.m_91152_(new SpellMakerScreen());
        }
    }
}
