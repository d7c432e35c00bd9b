// Plain stand-in for Minecraft's DamageSource: a damage kind with the entity that dealt it and the one that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getEntity: the one that caused the damage */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** Stand-in helper: the damage kind's name (a registered type's id, or the vanilla message id). */
    public String typeName() {
        return msgId;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
