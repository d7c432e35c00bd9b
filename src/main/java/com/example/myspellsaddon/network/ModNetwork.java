/*
 * Creates the mod's single Forge SimpleChannel and binds each packet class to its encoder, decoder
 * and handler; register() has to run before either packet is sent.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.MySpellsAddon;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's network channel: the Craft button's design to the server, cast animations to the clients. */
public final class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Client and server each accept a peer only when its version string equals "1", so changing it
     * keeps builds with different values from connecting.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MySpellsAddon.MODID, "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    private ModNetwork() {
    }

    public static void register() {
        // Ids 0 and 1 must stay distinct on this channel and be paired with the same packet class
        // on both sides.
        CHANNEL.registerMessage(0, CraftSpellPacket.class, CraftSpellPacket::encode, CraftSpellPacket::decode,
                CraftSpellPacket::handle);
        CHANNEL.registerMessage(1, CastAnimationPacket.class, CastAnimationPacket::encode, CastAnimationPacket::decode,
                CastAnimationPacket::handle);
    }
}
