/*
 * Decides whether a chunk gets a naturally generated classic tower and what shape it takes.
 * m_214086_ runs a chain of checks, and any failure returns an empty Optional. The checks are the
 * config switch, a percentage roll, a minimum distance from the origin, terrain height and
 * flatness, and the biome allow and deny lists. A chunk that passes gets a random surface or
 * underground variant, a floor count clamped to the configured range, a height check and a
 * biome-based palette. It then yields a stub that adds one ClassicTowerPiece.
 */
package dev.ahmet.classictowers.tower;

import com.mojang.serialization.Codec;

import dev.ahmet.classictowers.ClassicTowersConfig;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class ClassicTowerStructure extends Structure {
    public static final Codec<ClassicTowerStructure> CODEC = m_226607_(ClassicTowerStructure::new);

    public ClassicTowerStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        if (!ClassicTowersConfig.NATURAL_GENERATION_ENABLED.get()) {
            return Optional.empty();
        }

        int generationChance = ClassicTowersConfig.NATURAL_GENERATION_CHANCE_PERCENT.get();
        // A chance of 0 or less always rejects, and 100 or more always passes without drawing a
        // random number. Otherwise a draw in 0..99 must be below the chance, so a chance of 25
        // accepts 25 of the 100 values.
        if (generationChance <= 0 || (generationChance < 100 && context.f_226626_().m_188503_(100) >= generationChance)) {
            return Optional.empty();
        }

        ChunkPos chunk = context.f_226628_();
        int x = chunk.m_151390_();
        int z = chunk.m_151393_();
        int minOriginDistance = ClassicTowersConfig.MIN_ORIGIN_DISTANCE.get();
        // Squared values are compared in long arithmetic so large coordinates cannot overflow int;
        // with a minimum of 1000, a site at (600, 700) gives 850000, which is under 1000000, so it
        // is rejected.
        if ((long) x * x + (long) z * z < (long) minOriginDistance * minOriginDistance) {
            return Optional.empty();
        }

        // Sample a 3x3 grid of surface heights to reject uneven terrain.
        int minSurface = Integer.MAX_VALUE;
        int maxSurface = Integer.MIN_VALUE;
        // Samples the surface at offsets -5, 0 and 5 on each axis around the site, nine heights in
        // all.
        for (int dx : new int[] { -5, 0, 5 }) {
            for (int dz : new int[] { -5, 0, 5 }) {
                int sample = context.f_226622_().m_223235_(x + dx, z + dz, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
                minSurface = Math.min(minSurface, sample);
                maxSurface = Math.max(maxSurface, sample);
            }
        }

        // Rejects when even the highest sample is below 50 or when the spread exceeds the
        // configured limit; samples between 62 and 70 give a spread of 8.
        if (maxSurface < 50 || maxSurface - minSurface > ClassicTowersConfig.MAX_TERRAIN_DIFFERENCE.get()) {
            return Optional.empty();
        }

        Holder<Biome> biome = context.f_226622_().m_62218_().m_203407_(
                QuartPos.m_175400_(x), QuartPos.m_175400_(maxSurface), QuartPos.m_175400_(z), context.f_226624_().m_224579_());
        if (!isBiomeAllowed(biome)) {
            return Optional.empty();
        }

        boolean underground = context.f_226626_().m_188503_(100) < ClassicTowersConfig.UNDERGROUND_CHANCE_PERCENT.get();
        // Example: a highest sample of 80 puts an underground base at max(10, 15) = 15 and a
        // surface base at 74.
        int baseY = underground ? Math.max(maxSurface - 70, 15) : maxSurface - 6;
        int configuredMinFloors = ClassicTowersConfig.NATURAL_MIN_FLOORS.get();
        int configuredMaxFloors = ClassicTowersConfig.NATURAL_MAX_FLOORS.get();
        // Swapping here keeps the range valid even if the configured minimum is larger than the
        // maximum.
        int minFloors = Math.min(configuredMinFloors, configuredMaxFloors);
        int maxFloors = Math.max(configuredMinFloors, configuredMaxFloors);
        // Floors fill the space up to the highest sample for underground towers, or up to y 120
        // for surface towers, clamped into the configured range; when the space is smaller than
        // the minimum, the minimum still wins.
        int floors = underground
                ? Math.max(minFloors, Math.min(maxFloors, (maxSurface - baseY) / TowerBuilder.FLOOR_HEIGHT))
                : Math.max(minFloors, Math.min(maxFloors, (120 - baseY) / TowerBuilder.FLOOR_HEIGHT));
        // Rejects the site when the tower's top plus a margin of 3 (underground) or 13 (surface)
        // reaches the bound given by the generation context; each margin is one block more than
        // the piece's bounding box reserves above the top floor.
        if (baseY + floors * TowerBuilder.FLOOR_HEIGHT + (underground ? 3 : 13) >= context.f_226629_().m_151558_()) {
            return Optional.empty();
        }

        TowerPalette palette = choosePalette(biome, context);
        BlockPos base = new BlockPos(x, baseY, z);
        return Optional.of(new GenerationStub(base, pieces -> pieces.m_142679_(new ClassicTowerPiece(base, floors, palette, underground))));
    }

    private static boolean isBiomeAllowed(Holder<Biome> biome) {
        Optional<ResourceLocation> biomeId = biome.m_203543_().map(key -> key.m_135782_());
        if (biomeId.isEmpty()) {
            // A biome without a key is allowed only when the allow list is empty.
            return ClassicTowersConfig.BIOME_ALLOW_LIST.get().isEmpty();
        }

        String id = biomeId.get().toString();
        // The deny list is checked first, so a biome on both lists is rejected.
        if (ClassicTowersConfig.BIOME_DENY_LIST.get().contains(id)) {
            return false;
        }
        return ClassicTowersConfig.BIOME_ALLOW_LIST.get().isEmpty() || ClassicTowersConfig.BIOME_ALLOW_LIST.get().contains(id);
    }

    private static TowerPalette choosePalette(Holder<Biome> biome, GenerationContext context) {
        // Tests run in a fixed order and the first match wins, so a biome that meets several tests
        // gets the earliest palette.
        if (biome.m_203656_(BiomeTags.f_207610_)) {
            return TowerPalette.JUNGLE;
        }
        if (biome.m_203656_(BiomeTags.f_207603_) || biome.m_203656_(BiomeTags.f_207605_)) {
            return TowerPalette.MOSSY;
        }
        if (biome.m_203334_().m_47554_() < 0.2F) {
            return TowerPalette.ICE;
        }
        // A biome without a key gets an empty path, so for it only the tag test can choose
        // SANDSTONE.
        String biomePath = biome.m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
        if (biome.m_203656_(BiomeTags.f_207607_) || biomePath.contains("desert") || biomePath.contains("beach")) {
            return TowerPalette.SANDSTONE;
        }
        // Among the remaining biomes, 1 in 10 gets NETHERRACK, 0.9 × 0.2 = 18% get SMOOTH_STONE,
        // and the other 72% get COBBLESTONE.
        if (context.f_226626_().m_188503_(10) == 0) {
            return TowerPalette.NETHERRACK;
        }
        if (context.f_226626_().m_188503_(5) == 0) {
            return TowerPalette.SMOOTH_STONE;
        }
        return TowerPalette.COBBLESTONE;
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.CLASSIC_TOWER.get();
    }
}
