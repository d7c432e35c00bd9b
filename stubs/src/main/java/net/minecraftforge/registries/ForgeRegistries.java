// Plain stand-in for Forge's ForgeRegistries: the registries the mod reads and fills.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Six plain registries whose vanilla entries appear only when a read first initializes the vanilla
 * constant classes by name, which then register themselves; Forge fills these registries when the
 * game bootstraps, with no such lazy load.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>();
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    private static boolean vanillaLoaded;

    /** Loads the vanilla constant classes once, which register their entries. */
    static void loadVanilla() {
        if (vanillaLoaded) return;
        vanillaLoaded = true;
        for (String name : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.entity.EntityType"}) {
            try {
                Class.forName(name, true, ForgeRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
