// Stand-in for the host (Minecraft/Forge), not the real game: vanilla biome tags used by the mod.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> f_207603_ = of("is_taiga");
    public static final TagKey<Biome> f_207605_ = of("is_swamp");
    public static final TagKey<Biome> f_207607_ = of("is_badlands");
    public static final TagKey<Biome> f_207610_ = of("is_jungle");

    private BiomeTags() {
    }

    private static TagKey<Biome> of(String path) {
        return new TagKey<>(ResourceLocation.m_135820_("minecraft:" + path));
    }
}
