/*
 * Server-to-client message. send addresses the player and everyone tracking them. encode and
 * decode write and read the UUID and then the id string. handle runs on the client's main thread:
 * it finds the player in the client's level, then either starts the named animation or ends the
 * crafted spell's cast.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.CraftedSpell;

import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Tells the clients that see a player to play a cast animation on that player, or, with a blank
 * animation id, to stop the cast animation it plays.
 */
public record CastAnimationPacket(UUID playerId, String animationId) {

    public static void send(ServerPlayer player, String animationId) {
        // TRACKING_ENTITY_AND_SELF includes the caster, so the casting player also receives the
        // packet.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new CastAnimationPacket(player.m_20148_(), animationId));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerId);
        buf.m_130070_(animationId);
    }

    public static CastAnimationPacket decode(FriendlyByteBuf buf) {
        // Reads in the same order encode writes; changing one side without the other misreads
        // every packet.
        return new CastAnimationPacket(buf.m_130259_(), buf.m_130277_());
    }

    public static void handle(CastAnimationPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the lookup and the animation calls onto the client's main thread.
        context.enqueueWork(() -> {
            Player client = Minecraft.m_91087_().f_91074_;
            Player player = client == null ? null : client.m_9236_().m_46003_(packet.playerId());
            // The packet is dropped when there is no local player yet or the caster is not in this
            // client's level.
            if (player == null) return;
            if (packet.animationId().isBlank()) {
                // Stopping is reported as the crafted spell's cast finishing, with CraftedSpell.ID
                // as the spell id.
                ClientSpellCastHelper.handleClientBoundOnCastFinished(packet.playerId(), CraftedSpell.ID.toString(), true);
                return;
            }
            // A null result from m_135820_ skips the animation instead of passing null on.
            ResourceLocation animation = ResourceLocation.m_135820_(packet.animationId());
            if (animation != null) ClientSpellCastHelper.animatePlayerStart(player, animation);
        });
        context.setPacketHandled(true);
    }
}
