// Stand-in for the host (Minecraft/Forge), not the real game: piece type = how a saved piece loads.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

@FunctionalInterface
public interface StructurePieceType {
    StructurePiece m_210058_(StructurePieceSerializationContext context, CompoundTag tag);

    @FunctionalInterface
    interface ContextlessType extends StructurePieceType {
        StructurePiece load(CompoundTag tag);

        @Override
        default StructurePiece m_210058_(StructurePieceSerializationContext context, CompoundTag tag) {
            return load(tag);
        }
    }
}
