/*
 * Decides where a Dreadspire may generate and, when a spot passes, plans one DreadspirePiece
 * there. m_214086_ applies its gates in order: the enable flag, a percentage roll, a minimum
 * distance from the origin, a terrain check over nine height samples, and a height-limit check. It
 * returns empty at the first gate that fails. A passing spot gets a base just below the highest
 * sample, plus a mutation and a layout drawn from the context's random source.
 */
package dev.ahmet.classictowers.tower;

import com.mojang.serialization.Codec;

import dev.ahmet.classictowers.ClassicTowersConfig;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Surface structure for the Dreadspire tower.
 */
public final class DreadspireStructure extends Structure {
    /**
     * Codec built from the settings constructor; ModStructures hands it out when registering the
     * structure type.
     */
    public static final Codec<DreadspireStructure> CODEC = m_226607_(DreadspireStructure::new);

    public DreadspireStructure(final StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(final GenerationContext context) {
        if (!ClassicTowersConfig.DREADSPIRE_GENERATION_ENABLED.get()) {
            return Optional.empty();
        }
        int chance = ClassicTowersConfig.DREADSPIRE_GENERATION_CHANCE_PERCENT.get();
        // A chance of 100 or more skips the roll, and a chance of 0 or below always rejects. With
        // 25, a draw of 24 passes and a draw of 25 fails.
        if (chance <= 0 || (chance < 100 && context.f_226626_().m_188503_(100) >= chance)) {
            return Optional.empty();
        }

        ChunkPos chunk = context.f_226628_();
        final int x = chunk.m_151390_();
        final int z = chunk.m_151393_();
        final int minOriginDistance = ClassicTowersConfig.DREADSPIRE_MIN_ORIGIN_DISTANCE.get();
        // Squares are compared as long to avoid int overflow. With a minimum of 1000, x=600,
        // z=700 is rejected, since 850000 < 1000000.
        if ((long) x * x + (long) z * z < (long) minOriginDistance * minOriginDistance) {
            return Optional.empty();
        }

        // Samples the surface on a 3 by 3 grid, 12 blocks apart, around the chunk's x and z, and
        // tracks the lowest and highest values.
        int minSurface = Integer.MAX_VALUE;
        int maxSurface = Integer.MIN_VALUE;
        for (int dx : new int[]{-12, 0, 12}) {
            for (int dz : new int[]{-12, 0, 12}) {
                int sample = context.f_226622_().m_223235_(
                        x + dx,
                        z + dz,
                        Heightmap.Types.WORLD_SURFACE_WG,
                        context.f_226629_(),
                        context.f_226624_()
                );
                minSurface = Math.min(minSurface, sample);
                maxSurface = Math.max(maxSurface, sample);
            }
        }
        // Rejects low or uneven ground. Samples ranging from 60 to 70 pass, but samples from 60 to
        // 80 spread by 20 and fail.
        if (maxSurface < 55 || maxSurface - minSurface > 18) {
            return Optional.empty();
        }

        // Sink the base below the highest sampled surface point.
        final int baseY = maxSurface - 3;
        // Base y plus HEIGHT plus 12 is the top of the piece's bounding box. With a highest sample
        // of 70, the base sits at 67 and the top at 79 plus HEIGHT.
        if (baseY + DreadspireBuilder.HEIGHT + 12 >= context.f_226629_().m_151558_()) {
            return Optional.empty();
        }

        final BlockPos base = new BlockPos(x, baseY, z);
        // Mutation and layout are drawn here, before the stub is made, so the piece and its saved
        // tag carry the same values.
        final DreadspireMutation mutation = DreadspireMutation.random(context.f_226626_());
        final DreadspireLayout layout = DreadspireLayout.random(context.f_226626_());
        return Optional.of(new GenerationStub(base, pieces -> pieces.m_142679_(new DreadspirePiece(base, mutation, layout))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.DREADSPIRE.get();
    }
}
