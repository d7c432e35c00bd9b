// Plain stand-in for Iron's Spells: a spell that can be registered and cast.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    /** The id this spell is registered under. */
    public abstract ResourceLocation getSpellResource();

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public CastType getCastType() {
        return CastType.NONE;
    }

    /** The animation a caster plays when the cast starts; by default the one for the cast type. */
    public AnimationHolder getCastStartAnimation() {
        return switch (getCastType()) {
            case INSTANT -> SpellAnimations.ANIMATION_INSTANT_CAST;
            case CONTINUOUS -> SpellAnimations.ANIMATION_CONTINUOUS_CAST;
            case LONG -> SpellAnimations.ANIMATION_LONG_CAST;
            default -> AnimationHolder.none();
        };
    }

    /** The animation when the cast finishes; an instant cast lets its start animation play on. */
    public AnimationHolder getCastFinishAnimation() {
        return switch (getCastType()) {
            case LONG -> SpellAnimations.ANIMATION_LONG_CAST_FINISH;
            case INSTANT -> AnimationHolder.pass();
            default -> AnimationHolder.none();
        };
    }

    /** Runs the spell's effect on the server. */
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }
}
