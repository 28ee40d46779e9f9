// Stand-in for the host (Minecraft/Forge), not the real game: vanilla particle types the mod names.
package net.minecraft.core.particles;

/**
 * Each constant only carries a "minecraft:" id, not a registered particle type as in Minecraft.
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = of("flame");
    public static final SimpleParticleType f_123745_ = of("soul_fire_flame");
    public static final SimpleParticleType f_123756_ = of("lava");
    public static final SimpleParticleType f_123760_ = of("portal");
    public static final SimpleParticleType f_123762_ = of("smoke");
    public static final SimpleParticleType f_123789_ = of("reverse_portal");
    public static final SimpleParticleType f_123809_ = of("enchant");
    public static final SimpleParticleType f_123810_ = of("end_rod");
    public static final SimpleParticleType f_123813_ = of("explosion");
    public static final SimpleParticleType f_175830_ = of("electric_spark");
    public static final SimpleParticleType f_235902_ = of("sonic_boom");

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType("minecraft:" + name);
    }
}
