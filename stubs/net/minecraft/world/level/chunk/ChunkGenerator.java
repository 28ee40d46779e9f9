// Stand-in for the host (Minecraft/Forge), not the real game: flat generator: fixed surface height and biome source.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final int surface;
    private final BiomeSource biomes;

    public ChunkGenerator(int surface, BiomeSource biomes) {
        this.surface = surface;
        this.biomes = biomes;
    }

    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return surface;
    }

    public BiomeSource m_62218_() {
        return biomes;
    }
}
