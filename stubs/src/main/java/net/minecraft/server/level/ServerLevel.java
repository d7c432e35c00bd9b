// Plain stand-in for Minecraft's ServerLevel: a level of a server that ticks its entities and records the
// particles it sends.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<SentParticles> sentParticles = new ArrayList<>();

    /** A level of the server, with its random source seeded 0. */
    public ServerLevel(MinecraftServer server) {
        this(server, 0L);
    }

    public ServerLevel(MinecraftServer server, long seed) {
        super(seed);
        this.server = server;
        server.addLevel(this);
    }

    /** sendParticles: recorded for whoever reads sentParticles; answers how many players it went to */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                   double xDist, double yDist, double zDist, double speed) {
        ResourceLocation type = ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_());
        sentParticles.add(new SentParticles(type, options, x, y, z, count, xDist, yDist, zDist, speed));
        return (int) entities.stream().filter(e -> e instanceof ServerPlayer && !e.m_213877_()).count();
    }

    /** Stand-in helper: every particle send so far, oldest first. */
    public List<SentParticles> sentParticles() {
        return sentParticles;
    }

    /** tick: time moves on, every entity ticks once, removed ones leave */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.m_213877_()) continue;
            entity.f_19797_++;
            entity.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }

    public record SentParticles(ResourceLocation type, ParticleOptions options, double x, double y, double z, int count,
                                double xDist, double yDist, double zDist, double speed) {
    }
}
