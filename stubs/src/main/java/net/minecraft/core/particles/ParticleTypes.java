// Plain stand-in for Minecraft's ParticleTypes: the vanilla particles the mod names, registered under their ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the listed kinds under minecraft ids when the class loads, far fewer kinds than
 * Minecraft has.
 */
public class ParticleTypes {
    /** FLASH, LARGE_SMOKE, POOF, SWEEP_ATTACK, REVERSE_PORTAL, CLOUD, EXPLOSION_EMITTER, EXPLOSION */
    public static final SimpleParticleType f_123747_ = simple("flash", false);
    public static final SimpleParticleType f_123755_ = simple("large_smoke", false);
    public static final SimpleParticleType f_123759_ = simple("poof", true);
    public static final SimpleParticleType f_123766_ = simple("sweep_attack", true);
    public static final SimpleParticleType f_123789_ = simple("reverse_portal", false);
    public static final SimpleParticleType f_123796_ = simple("cloud", false);
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter", true);
    public static final SimpleParticleType f_123813_ = simple("explosion", true);
    /** BLOCK, DUST */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false));
    public static final ParticleType<DustParticleOptions> f_123805_ = register("dust", new ParticleType<>(false));

    static {
        // These kinds get no field here, and all have the limiter override off, though Minecraft
        // turns it on for damage_indicator.
        for (String id : new String[]{"campfire_cosy_smoke", "crimson_spore", "crit", "damage_indicator", "dragon_breath",
                "electric_spark", "enchanted_hit", "end_rod", "firework", "flame", "glow", "item_slime", "lava",
                "small_flame", "smoke", "snowflake", "soul", "soul_fire_flame", "squid_ink", "witch"}) {
            simple(id, false);
        }
    }

    private static SimpleParticleType simple(String id, boolean overrideLimiter) {
        return register(id, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
