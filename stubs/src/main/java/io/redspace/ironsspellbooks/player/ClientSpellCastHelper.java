// Plain stand-in for Iron's Spells (client): plays cast animations on players. A player plays one cast animation at
// a time, so a new one ends the one playing. Nothing is drawn: each animation is kept with the game tick it started
// and the tick it stopped (-1 while it plays on), for whoever reads playedAnimations.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class ClientSpellCastHelper {
    public record PlayedAnimation(ResourceLocation animation, long startTick, long stopTick) {
    }

    private static final Map<UUID, List<PlayedAnimation>> PLAYED = new HashMap<>();

    public static void animatePlayerStart(Player player, ResourceLocation animation) {
        stop(player);
        PLAYED.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>())
                .add(new PlayedAnimation(animation, player.m_9236_().m_46467_(), -1));
    }

    /** What Iron's Spells' client does when told that a player's cast started. */
    public static void handleClientBoundOnCastStarted(UUID castingEntityId, String spellId, int spellLevel) {
        Player player = clientPlayer(castingEntityId);
        if (player == null) return;
        SpellRegistry.getSpell(spellId).getCastStartAnimation().getForPlayer().ifPresent(a -> animatePlayerStart(player, a));
    }

    /** What it does when told that the cast finished: the finish animation, else a stop unless the spell passes. */
    public static void handleClientBoundOnCastFinished(UUID castingEntityId, String spellId, boolean cancelled) {
        Player player = clientPlayer(castingEntityId);
        if (player == null) return;
        AnimationHolder finish = SpellRegistry.getSpell(spellId).getCastFinishAnimation();
        if (finish.getForPlayer().isPresent() && !cancelled) {
            animatePlayerStart(player, finish.getForPlayer().get());
        } else if (finish != AnimationHolder.pass() || cancelled) {
            stop(player);
        }
    }

    /** Stand-in helper: every cast animation the player played, oldest first. */
    public static List<PlayedAnimation> playedAnimations(Player player) {
        return PLAYED.getOrDefault(player.m_20148_(), List.of());
    }

    private static Player clientPlayer(UUID id) {
        Player client = Minecraft.m_91087_().f_91074_;
        return client == null ? null : client.m_9236_().m_46003_(id);
    }

    private static void stop(Player player) {
        List<PlayedAnimation> played = PLAYED.get(player.m_20148_());
        if (played == null || played.isEmpty()) return;
        PlayedAnimation last = played.get(played.size() - 1);
        if (last.stopTick() < 0) {
            played.set(played.size() - 1, new PlayedAnimation(last.animation(), last.startTick(), player.m_9236_().m_46467_()));
        }
    }
}
