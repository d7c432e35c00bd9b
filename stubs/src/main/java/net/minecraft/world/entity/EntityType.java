// Plain stand-in for Minecraft's EntityType: makes entities of one kind and holds their size and health.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /** FALLING_BLOCK, ITEM, PLAYER */
    public static final EntityType<FallingBlockEntity> f_20450_ = register("falling_block", FallingBlockEntity::new, 0.98F, 0.98F, 0.0F);
    public static final EntityType<ItemEntity> f_20461_ = register("item", ItemEntity::new, 0.25F, 0.25F, 0.0F);
    public static final EntityType<Player> f_20532_ = register("player", null, 0.6F, 1.8F, 20.0F);

    static {
        register("pig", PathfinderMob::new, 0.9F, 0.9F, 10.0F);
        register("vex", Monster::new, 0.4F, 0.8F, 14.0F);
        register("iron_golem", PathfinderMob::new, 1.4F, 2.7F, 100.0F);
        register("zombie", Monster::new, 0.6F, 1.95F, 20.0F);
    }

    private final EntityFactory<T> factory;
    final float width;
    final float height;
    final float maxHealth;

    /** A factory of null makes a type that m_20615_ cannot create, as for players. */
    public EntityType(EntityFactory<T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height, float maxHealth) {
        EntityType<T> type = new EntityType<>(factory, width, height, maxHealth);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** create: a new entity of this type in the level, not yet added to it */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }
}
