// Stand-in for the host (Minecraft/Forge), not the real game: noise/climate state of a world.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
