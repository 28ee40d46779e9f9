// Stand-in for the host (Minecraft/Forge), not the real game: registry keys the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class Registries {
    public static final ResourceKey<Registry<StructureType<?>>> f_256938_ =
            ResourceKey.m_135788_(new ResourceLocation("worldgen/structure_type"));
    public static final ResourceKey<Registry<StructurePieceType>> f_256786_ =
            ResourceKey.m_135788_(new ResourceLocation("worldgen/structure_piece"));
}
