package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.network.CastAnimationPacket;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Iron's Spells spell every crafted scroll holds. Cast from a scroll, it runs the design the
 * scroll carries: the design's template casts on the server with the scroll's values, and the
 * design's cast animations play on the caster.
 */
public class CraftedSpell extends AbstractSpell {
    public static final ResourceLocation ID = new ResourceLocation(MySpellsAddon.MODID, "crafted_spell");

    @Override
    public ResourceLocation getSpellResource() {
        return ID;
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        ItemStack scroll = playerMagicData == null ? ItemStack.f_41583_ : playerMagicData.getPlayerCastingItem();
        if (level instanceof ServerLevel serverLevel && CraftedSpellData.hasData(scroll)) {
            ParamValues values = CraftedSpellData.readValues(scroll);
            SpellMakerTemplates.get(CraftedSpellData.readTemplateId(scroll))
                    .ifPresent(template -> template.cast(serverLevel, entity, values));
            playAnimations(entity, values);
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Entry 1 plays now, each later entry delayTicks from now; an entry with a stopAtTick above 0
     * is stopped that many ticks after it started, unless a later entry took over by then.
     */
    private static void playAnimations(LivingEntity caster, ParamValues values) {
        if (!(caster instanceof ServerPlayer player)) return;
        List<CastAnimationStack.Entry> entries = CastAnimationStack.entries(values);
        int[] playing = {-1};
        for (int i = 0; i < entries.size(); i++) {
            CastAnimationStack.Entry entry = entries.get(i);
            int index = i;
            int startTick = i == 0 ? 0 : Math.max(0, entry.delayTicks());
            at(startTick, () -> {
                playing[0] = index;
                CastAnimationPacket.send(player, entry.animationId());
            });
            if (entry.stopAtTick() > 0) {
                at(startTick + entry.stopAtTick(), () -> {
                    if (playing[0] != index) return;
                    playing[0] = -1;
                    CastAnimationPacket.send(player, "");
                });
            }
        }
    }

    private static void at(int tick, Runnable work) {
        if (tick <= 0) work.run();
        else DelayedTaskScheduler.schedule(work, tick);
    }
}
