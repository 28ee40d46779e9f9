// Stand-in for the host (Minecraft/Forge), not the real game: context for saving/loading pieces.
package net.minecraft.world.level.levelgen.structure.pieces;

public final class StructurePieceSerializationContext {
}
