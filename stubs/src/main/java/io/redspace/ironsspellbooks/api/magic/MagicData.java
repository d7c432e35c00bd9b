// Plain stand-in for Iron's Spells: a caster's magic data, kept per entity.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Only the casting item is kept here; Iron's Spells' MagicData also tracks mana, cooldowns and
 * cast state.
 */
public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();

    public static synchronized MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new MagicData());
    }

    private ItemStack playerCastingItem = ItemStack.f_41583_;

    public ItemStack getPlayerCastingItem() {
        return playerCastingItem;
    }

    public void setPlayerCastingItem(ItemStack stack) {
        this.playerCastingItem = stack;
    }
}
