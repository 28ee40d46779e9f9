/*
 * Creates two deferred registers under the classictowers namespace, one for structure types and
 * one for piece types. Both the classic tower and the Dreadspire are registered in each. The
 * structure types hand out each structure's codec, and the piece types point at constructors that
 * take a saved tag.
 */
package dev.ahmet.classictowers.tower;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModStructures {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "classictowers");
    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.f_256786_, "classictowers");

    public static final RegistryObject<StructureType<ClassicTowerStructure>> CLASSIC_TOWER =
            STRUCTURE_TYPES.register("classic_tower", () -> () -> ClassicTowerStructure.CODEC);
    public static final RegistryObject<StructurePieceType> CLASSIC_TOWER_PIECE =
            PIECE_TYPES.register("classic_tower", () -> (StructurePieceType.ContextlessType) ClassicTowerPiece::new);

    /**
     * The outer lambda is the supplier the register calls. The inner lambda is the StructureType
     * itself, and it returns the codec.
     */
    public static final RegistryObject<StructureType<DreadspireStructure>> DREADSPIRE =
            STRUCTURE_TYPES.register("dreadspire", () -> () -> DreadspireStructure.CODEC);
    /**
     * The ContextlessType cast makes DreadspirePiece::new resolve to the CompoundTag constructor,
     * which is how saved pieces are rebuilt.
     */
    public static final RegistryObject<StructurePieceType> DREADSPIRE_PIECE =
            PIECE_TYPES.register("dreadspire", () -> (StructurePieceType.ContextlessType) DreadspirePiece::new);

    private ModStructures() {
    }
}
