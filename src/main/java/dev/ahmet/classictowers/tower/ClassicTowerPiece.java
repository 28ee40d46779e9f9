/*
 * Structure piece for one naturally generated classic tower. It carries the tower's base, floor
 * count, palette and underground flag, and hands the actual block placement to
 * TowerBuilder.buildDuringWorldgen. The first constructor derives the bounding box from
 * TowerBuilder's footprint and floor height. The tag constructor restores the four values that
 * m_183620_ writes under the same keys.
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

public final class ClassicTowerPiece extends StructurePiece {
    private final BlockPos base;
    private final int floors;
    private final TowerPalette palette;
    private final boolean underground;

    public ClassicTowerPiece(BlockPos base, int floors, TowerPalette palette, boolean underground) {
        // Above-ground towers get two extra blocks around the footprint and twelve above the top
        // floor; underground towers get no side margin and only two above. Example: a surface
        // tower based at y 64 with 3 floors tops out at 64 + 3 * FLOOR_HEIGHT + 12.
        super(ModStructures.CLASSIC_TOWER_PIECE.get(), 0, new BoundingBox(
                base.m_123341_() + TowerBuilder.MIN_X - (underground ? 0 : 2), base.m_123342_(), base.m_123343_() + TowerBuilder.MIN_Z - (underground ? 0 : 2),
                base.m_123341_() + TowerBuilder.MAX_X + (underground ? 0 : 2), base.m_123342_() + floors * TowerBuilder.FLOOR_HEIGHT + (underground ? 2 : 12), base.m_123343_() + TowerBuilder.MAX_Z + (underground ? 0 : 2)));
        this.base = base.m_7949_();
        this.floors = floors;
        this.palette = palette;
        this.underground = underground;
    }

    public ClassicTowerPiece(CompoundTag tag) {
        super(ModStructures.CLASSIC_TOWER_PIECE.get(), tag);
        this.base = BlockPos.m_122022_(tag.m_128454_("Base"));
        this.floors = tag.m_128451_("Floors");
        // The stored palette index is clamped into the range of TowerPalette constants, so an
        // out-of-range value loads as the first or last palette instead of throwing.
        int paletteId = Math.max(0, Math.min(TowerPalette.values().length - 1, tag.m_128451_("Palette")));
        this.palette = TowerPalette.values()[paletteId];
        this.underground = tag.m_128471_("Underground");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128356_("Base", base.m_121878_());
        tag.m_128405_("Floors", floors);
        // The palette is saved by ordinal, so reordering the TowerPalette constants changes which
        // palette already saved pieces load with.
        tag.m_128405_("Palette", palette.ordinal());
        tag.m_128379_("Underground", underground);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // The chunk box from the generator is passed on unchanged, along with the random source.
        TowerBuilder.buildDuringWorldgen(level, base, floors, palette, random, underground, chunkBox);
    }
}
