// Plain stand-in for Minecraft's Projectile: an owned entity that flies straight by its motion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** getOwner, setOwner */
    public Entity m_19749_() {
        return owner;
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
    }
}
