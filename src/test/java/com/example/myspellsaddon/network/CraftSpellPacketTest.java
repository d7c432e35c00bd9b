/*
 * Round-trips a CraftSpellPacket through a FriendlyByteBuf and checks all seven fields come back
 * equal. Non-ASCII text and empty strings are among them.
 */
package com.example.myspellsaddon.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.myspellsaddon.spellmaker.ParamValues;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class CraftSpellPacketTest {

    @Test
    void allSevenFieldsSurviveTheBuffer() {
        ParamValues values = new ParamValues(Map.of("activeComponents", "hateful_strike#0",
                "hateful_strike#0__damage", "12.5", "hateful_strike#0__castSound", ""));
        // The name mixes an umlaut with a symbol outside Latin-1, and both castSound and the last
        // id are empty, so multibyte and empty strings are covered.
        CraftSpellPacket sent = new CraftSpellPacket("hybrid", values, "Dämon's Fist ✦", -1, 5, "minecraft:snowball", "");
        FriendlyByteBuf buf = new FriendlyByteBuf();
        sent.encode(buf);
        CraftSpellPacket got = CraftSpellPacket.decode(buf);
        // No bytes left means decode reads exactly what encode wrote.
        assertEquals(0, buf.readableBytes());
        assertEquals("hybrid", got.templateId());
        assertEquals(values.asMap(), got.values().asMap());
        assertEquals("Dämon's Fist ✦", got.customName());
        assertEquals(-1, got.handOrdinal());
        assertEquals(5, got.spellLevel());
        assertEquals("minecraft:snowball", got.iconItemId());
        assertEquals("", got.spellIconItemId());
    }
}
