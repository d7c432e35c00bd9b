// Plain stand-in for Minecraft's ParticleOptions: a particle to send, with its settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
