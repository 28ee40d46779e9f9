// Stand-in for the host (Minecraft/Forge), not the real game: one saved, placeable part of a structure.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class StructurePiece {
    private final StructurePieceType type;
    private final int genDepth;
    private final BoundingBox box;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.box = box;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        // Reads the six separate box ints that hostSave writes, not the single BB array Minecraft
        // reads.
        this(type, tag.m_128451_("GD"), new BoundingBox(tag.m_128451_("BBMinX"), tag.m_128451_("BBMinY"),
                tag.m_128451_("BBMinZ"), tag.m_128451_("BBMaxX"), tag.m_128451_("BBMaxY"), tag.m_128451_("BBMaxZ")));
    }

    public BoundingBox m_73547_() {
        return box;
    }

    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    // Type id ("id"), depth, box, then the piece's own data.
    public CompoundTag hostSave() {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.byKey(Registries.f_256786_).getKey(type);
        tag.m_128359_("id", String.valueOf(id));
        tag.m_128405_("GD", genDepth);
        // The box is saved as six separate ints; Minecraft saves it as one int array under BB and
        // also saves the orientation under O.
        tag.m_128405_("BBMinX", box.m_162395_());
        tag.m_128405_("BBMinY", box.m_162396_());
        tag.m_128405_("BBMinZ", box.m_162398_());
        tag.m_128405_("BBMaxX", box.m_162399_());
        tag.m_128405_("BBMaxY", box.m_162400_());
        tag.m_128405_("BBMaxZ", box.m_162401_());
        m_183620_(new StructurePieceSerializationContext(), tag);
        return tag;
    }
}
