// Stand-in for the host (Minecraft/Forge), not the real game: particle options.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** The particle's id, e.g. "minecraft:flame". */
    String m_5942_();
}
