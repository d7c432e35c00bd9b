// Plain stand-in for Forge's SimpleChannel: registered messages are encoded into a FriendlyByteBuf, decoded and
// handed to their handler. Client and server share this one process: a message to the server arrives from the
// client's player (Minecraft's player, when it is a ServerPlayer); a message to clients reaches that player when
// the target includes it.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        for (Message<?> m : messages.values()) {
            if (m.index() == index) throw new IllegalArgumentException("Index " + index + " already used on " + name);
        }
        messages.put(messageType, new Message<>(index, encoder, decoder, handler));
    }

    /** From the client to the server; dropped when the client has no player on this process's server. */
    public <M> void sendToServer(M message) {
        if (Minecraft.m_91087_().f_91074_ instanceof ServerPlayer sender) deliver(message, sender);
    }

    /** From the server to the clients the target reaches. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Player client = Minecraft.m_91087_().f_91074_;
        if (client != null && target.reaches(client)) deliver(message, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(m.index());
        m.encoder().accept(message, buf);
        int index = buf.m_130242_();
        Message<M> received = null;
        for (Message<?> candidate : messages.values()) {
            if (candidate.index() == index) received = (Message<M>) candidate;
        }
        M decoded = received.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        received.handler().accept(decoded, () -> context);
    }
}
