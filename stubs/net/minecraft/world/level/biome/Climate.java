// Stand-in for the host (Minecraft/Forge), not the real game: climate sampler token.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public static final class Sampler {
    }
}
