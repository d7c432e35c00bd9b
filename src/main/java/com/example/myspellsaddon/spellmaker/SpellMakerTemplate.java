package com.example.myspellsaddon.spellmaker;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** One effect the Spell Maker can put into a design. */
public interface SpellMakerTemplate {
    String id();

    String displayName();

    /** The picker group; the hybrid, a container, has none. */
    default TemplateCategory category() {
        return null;
    }

    List<ParamDef> params();

    void cast(ServerLevel level, LivingEntity caster, ParamValues values);

    /** True when the template shows an item, a model or an entity (the Add Effect picker's Projectile / Visual filter). */
    default boolean usesVisualOrEntity() {
        return params().stream().anyMatch(def -> def.type() == ParamType.ITEM
                || def.type() == ParamType.MODEL || def.type() == ParamType.ENTITY);
    }
}
