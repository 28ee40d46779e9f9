// Stand-in for the host (Minecraft/Forge), not the real game: a particle type without options.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String id;

    public SimpleParticleType(String id) {
        this.id = id;
    }

    @Override
    public String m_5942_() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
