// Plain stand-in for Forge's PacketDistributor: which clients a server message goes to. The one client of this
// process is the player Minecraft's client holds.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class PacketDistributor<T> {
    /** The entity's own player and every player in the same level (each such player tracks it here). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((entity, client) -> client == entity || client.m_9236_() == entity.m_9236_());

    private final BiPredicate<T, Player> reaches;

    private PacketDistributor(BiPredicate<T, Player> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(client -> reaches.test(input.get(), client));
    }

    public static class PacketTarget {
        private final Predicate<Player> reaches;

        PacketTarget(Predicate<Player> reaches) {
            this.reaches = reaches;
        }

        /** Stand-in helper: whether the client whose player this is receives the message. */
        public boolean reaches(Player client) {
            return reaches.test(client);
        }
    }
}
