/*
 * Client-to-server message for the Craft button. encode writes the template id, the design's
 * entries as a counted list of key/value strings, then the name, hand, level and both icon ids;
 * decode reads them back in that order. handle runs craft on the server thread for the sending
 * player. craft picks the scroll, writes the design, name, icon and spell level onto it, and hands
 * a new scroll to the player.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.registry.ModSpells;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * The Craft button's design, sent to the server, which writes it onto a scroll: a new one when
 * handOrdinal is -1, else the crafted scroll in the main hand (0) or offhand (1).
 */
public record CraftSpellPacket(String templateId, ParamValues values, String customName, int handOrdinal,
                               int spellLevel, String iconItemId, String spellIconItemId) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(templateId);
        Map<String, String> map = values.asMap();
        // The entry count goes first so decode knows how many pairs follow, and each key is
        // written right before its value.
        buf.m_130130_(map.size());
        map.forEach((key, value) -> {
            buf.m_130070_(key);
            buf.m_130070_(value);
        });
        buf.m_130070_(customName);
        buf.m_130130_(handOrdinal);
        buf.m_130130_(spellLevel);
        buf.m_130070_(iconItemId);
        buf.m_130070_(spellIconItemId);
    }

    public static CraftSpellPacket decode(FriendlyByteBuf buf) {
        String templateId = buf.m_130277_();
        int size = buf.m_130242_();
        Map<String, String> map = new HashMap<>();
        // Java evaluates arguments left to right, so the first read is the key and the second the
        // value, matching encode.
        for (int i = 0; i < size; i++) map.put(buf.m_130277_(), buf.m_130277_());
        // The reads after the map follow encode's order: customName, handOrdinal, spellLevel,
        // iconItemId, spellIconItemId.
        return new CraftSpellPacket(templateId, new ParamValues(map), buf.m_130277_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(CraftSpellPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With a null sender, nothing is crafted.
            if (player != null) packet.craft(player);
        });
        context.setPacketHandled(true);
    }

    /**
     * Writes the design, name, morph and the crafted spell at the level (1-5) onto the scroll. A
     * hand that no longer holds a crafted scroll gets the design on a new scroll instead.
     */
    private void craft(ServerPlayer player) {
        // handOrdinal -1 starts from the empty stack, which has no crafted data and so becomes a
        // new scroll below. 1 selects the offhand, and any other non-negative value the main hand.
        ItemStack scroll = handOrdinal < 0 ? ItemStack.f_41583_
                : player.m_21120_(handOrdinal == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // A held stack without crafted data is never overwritten: a main hand holding a sword, for
        // example, keeps it, and a fresh scroll is made.
        boolean fresh = !CraftedSpellData.hasData(scroll);
        if (fresh) scroll = new ItemStack(ItemRegistry.SCROLL.get());
        CraftedSpellData.write(scroll, templateId, values);
        // A blank name passes null, which clears any custom name the scroll had.
        scroll.m_41714_(customName.isBlank() ? null : Component.m_237113_(customName));
        SpellIconUtil.setIconItem(scroll, iconItemId);
        AbstractSpell spell = ModSpells.CRAFTED_SPELL.get();
        // The level is clamped to 1..5, so 0 becomes 1 and 9 becomes 5.
        ISpellContainer.createScrollContainer(spell, Math.max(1, Math.min(5, spellLevel)), scroll);
        // Only a new scroll is handed over; when m_36054_ on m_150109_ returns false, it goes to
        // m_36176_ instead. A reused scroll was changed where it is held and needs no hand-over.
        if (fresh && !player.m_150109_().m_36054_(scroll)) player.m_36176_(scroll, false);
    }
}
