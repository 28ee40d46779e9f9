/*
 * Represents one placed Dreadspire as a single structure piece that remembers its base position,
 * mutation and layout. The first constructor runs when a tower is planned and sizes the bounding
 * box around the base. The tag constructor rebuilds the piece from saved data, reading the keys
 * that m_183620_ writes. Placement is handed to DreadspireBuilder on each chunk call, with the
 * stored fields and the chunk box.
 */
package dev.ahmet.classictowers.tower;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class DreadspirePiece extends StructurePiece {
    private final BlockPos base;
    private final DreadspireMutation mutation;
    private final DreadspireLayout layout;

    /**
     * The box reaches RADIUS blocks to each side in x and z, and runs from the base y up to base y
     * plus HEIGHT plus 12. DreadspireStructure checks that same top against the level height
     * before it creates the piece.
     */
    public DreadspirePiece(final BlockPos base, final DreadspireMutation mutation, final DreadspireLayout layout) {
        super(ModStructures.DREADSPIRE_PIECE.get(), 0, new BoundingBox(
                base.m_123341_() - DreadspireBuilder.RADIUS, base.m_123342_(), base.m_123343_() - DreadspireBuilder.RADIUS,
                base.m_123341_() + DreadspireBuilder.RADIUS, base.m_123342_() + DreadspireBuilder.HEIGHT + 12, base.m_123343_() + DreadspireBuilder.RADIUS
        ));
        this.base = base.m_7949_();
        this.mutation = mutation;
        this.layout = layout;
    }

    public DreadspirePiece(final CompoundTag tag) {
        super(ModStructures.DREADSPIRE_PIECE.get(), tag);
        this.base = BlockPos.m_122022_(tag.m_128454_("Base"));
        // Clamps the stored ordinal into the enum's range, so a stored 9 with six mutations reads
        // as the last one and a negative value reads as the first.
        int mutationIndex = Math.max(0, Math.min(DreadspireMutation.values().length - 1, tag.m_128451_("Mutation")));
        this.mutation = DreadspireMutation.values()[mutationIndex];
        int layoutIndex = Math.max(0, Math.min(DreadspireLayout.values().length - 1, tag.m_128451_("Layout")));
        this.layout = DreadspireLayout.values()[layoutIndex];
    }

    @Override
    protected void m_183620_(final StructurePieceSerializationContext context, final CompoundTag tag) {
        tag.m_128356_("Base", base.m_121878_());
        tag.m_128405_("Mutation", mutation.ordinal());
        tag.m_128405_("Layout", layout.ordinal());
    }

    /**
     * Called with the box of the chunk being generated. The given random source, generator and
     * pivot are not passed on; only the stored base, mutation and layout and that box are.
     */
    @Override
    public void m_213694_(
            final WorldGenLevel level,
            final StructureManager structures,
            final ChunkGenerator generator,
            final RandomSource random,
            final BoundingBox chunkBox,
            final ChunkPos chunkPos,
            final BlockPos pivot
    ) {
        DreadspireBuilder.buildDuringWorldgen(level, base, mutation, layout, chunkBox);
    }
}
