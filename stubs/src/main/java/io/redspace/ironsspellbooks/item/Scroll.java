// Plain stand-in for Iron's Spells: the scroll. Used in hand on the server, it casts the spell in its container at
// the stored level: the cast starts (the clients play the start animation), the spell's onCast runs with the
// scroll as the casting item, and the cast finishes. The stand-in keeps the scroll, as creative mode does.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Scroll extends Item {
    public Scroll() {
        super(new Item.Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        SpellData data = ISpellContainer.get(stack).getSpellAtIndex(0);
        AbstractSpell spell = data.getSpell();
        if (!(player instanceof ServerPlayer) || spell == SpellRegistry.none()) return InteractionResultHolder.m_19100_(stack);
        MagicData magicData = MagicData.getPlayerMagicData(player);
        magicData.setPlayerCastingItem(stack);
        ClientSpellCastHelper.handleClientBoundOnCastStarted(player.m_20148_(), spell.getSpellId(), data.getLevel());
        spell.onCast(level, data.getLevel(), player, CastSource.SCROLL, magicData);
        ClientSpellCastHelper.handleClientBoundOnCastFinished(player.m_20148_(), spell.getSpellId(), false);
        magicData.setPlayerCastingItem(ItemStack.f_41583_);
        return InteractionResultHolder.m_19090_(stack);
    }
}
