// Stand-in for the host (Minecraft/Forge), not the real game: structure: settings from JSON, generation point, stub.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    // Reads "biomes" ("#ns:path") and "step" into settings, then builds the structure.
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return json -> {
            JsonObject o = json.getAsJsonObject();
            String biomes = field(o, "biomes");
            // Only the tag form is accepted in this stub, while Minecraft's codec also accepts a
            // single biome id or a list of biomes here.
            if (!biomes.startsWith("#")) {
                throw new IllegalArgumentException("biomes must be a tag \"#ns:path\": " + biomes);
            }
            TagKey<Biome> tag = new TagKey<>(ResourceLocation.m_135820_(biomes.substring(1)));
            // Other fields such as spawn_overrides and terrain_adaptation are not read in this
            // stub; Minecraft's settings codec reads them.
            return factory.apply(new StructureSettings(tag, field(o, "step")));
        };
    }

    private static String field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive()) {
            throw new IllegalArgumentException("missing field " + name);
        }
        return e.getAsString();
    }

    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    // Natural generation: the structure's point, kept when the biome there has the settings' tag.
    public static Optional<GenerationStub> hostFindGenerationPoint(Structure s, GenerationContext ctx) {
        return s.m_214086_(ctx).filter(stub -> {
            BlockPos p = stub.position;
            Holder<Biome> biome = ctx.f_226622_().m_62218_().m_203407_(QuartPos.m_175400_(p.m_123341_()),
                    QuartPos.m_175400_(p.m_123342_()), QuartPos.m_175400_(p.m_123343_()), ctx.f_226624_().m_224579_());
            return biome.m_203656_(s.settings.biomes());
        });
    }

    public record StructureSettings(TagKey<Biome> biomes, String step) {
    }

    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, RandomSource f_226626_,
            ChunkPos f_226628_, LevelHeightAccessor f_226629_) {
        // Random from the world seed mixed with the chunk.
        public GenerationContext(ChunkGenerator generator, RandomState state, long seed, ChunkPos chunk,
                LevelHeightAccessor heights) {
            // Minecraft seeds a WorldgenRandom through setLargeFeatureSeed instead, so positions
            // chosen here differ from the game's.
            this(generator, state, RandomSource.m_216335_(seed ^ chunk.m_151390_() * 0x9E3779B97F4A7C15L
                    ^ chunk.m_151393_() * 0xC2B2AE3D27D4EB4FL), chunk, heights);
        }
    }

    public static class GenerationStub {
        private final BlockPos position;
        private final Consumer<StructurePiecesBuilder> generator;

        public GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
            this.position = position;
            this.generator = generator;
        }

        public BlockPos hostPosition() {
            return position;
        }

        public List<StructurePiece> hostPieces() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder.hostPieces();
        }
    }
}
