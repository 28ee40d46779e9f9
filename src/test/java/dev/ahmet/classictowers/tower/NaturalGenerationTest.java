/*
 * Checks natural world generation of classic towers and the Dreadspire through the harness's
 * generate command, which prints either a refusal or fields such as Floors, Palette, Underground
 * and BBMinY. assertWhole proves that placing a structure chunk by chunk gives the same blocks and
 * write count as one unclipped build in a separate level. The other tests cover the placement
 * gates: distance from origin, surface height, height limit, biome tag, config enable flags, biome
 * allow and deny lists, and terrain spread. They also cover palette choice by biome, the
 * underground variant with its floor clamp, Dreadspire registration timing, and clamping of
 * out-of-range saved indices.
 */
package dev.ahmet.classictowers.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Game;
import example.Play;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalGenerationTest {
    static String gen(Play p, String line) {
        // Arguments follow the form "<structure> <chunkX> <chunkZ> <surface y> <biome>", as the
        // tests pass them.
        return p.run("generate " + line);
    }

    static boolean refused(Play p, String line) {
        return gen(p, line).contains("refused at chunk");
    }

    static int field(String out, String name) {
        // Extracts the integer after "name:" in the output, and fails the test if that field is
        // missing.
        Matcher m = Pattern.compile(name + ":(-?\\d+)").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    /**
     * Generates through the start on plains at 64, then builds the same piece once, unclipped, in a
     * level of its own: the start's chunk-by-chunk build has the same blocks and, as each write
     * falls in its own chunk only, makes as many writes.
     */
    static String assertWhole(Play play, String structure, int chunkX, int chunkZ) {
        // writes[0] counts writes in the play level during generation, and writes[1] counts writes
        // in the separate rebuild.
        int[] writes = new int[2];
        ServerLevel level = play.game.level;
        level.hostWriteWatcher = pos -> writes[0]++;
        String out = gen(play, structure + " " + chunkX + " " + chunkZ + " 64 minecraft:plains");
        // A flat generator at 64, whose biome carries the structure's tag, lets the
        // generation-point search pass the biome gate the same way the generate command does.
        TagKey<Biome> tag = new TagKey<>(new ResourceLocation("classictowers", "has_structure/" + structure));
        Structure.StructureSettings settings = new Structure.StructureSettings(tag, "surface_structures");
        ChunkGenerator flat = new ChunkGenerator(64, new BiomeSource(Holder.hostOf(null, new Biome(0.8F), Set.of(tag))));
        // Uses the same seed and chunk as the generate call, so the stub describes the same
        // placement.
        Structure.GenerationStub stub = Structure.hostFindGenerationPoint(
            structure.equals("dreadspire") ? new DreadspireStructure(settings) : new ClassicTowerStructure(settings),
            new Structure.GenerationContext(flat, new RandomState(), Game.SEED, new ChunkPos(chunkX, chunkZ), level)).orElseThrow();
        ServerLevel whole = play.game.server.createLevel(Game.GROUND, Game.SEED);
        whole.hostWriteWatcher = pos -> writes[1]++;
        for (StructurePiece piece : stub.hostPieces()) {
            BoundingBox box = piece.m_73547_();
            // Widens the piece box to whole chunks in x and z and to the full level height. For
            // example, min x 37 becomes 32 (37 >> 4 << 4) and max x 50 becomes 63 (48 + 15).
            BoundingBox all = new BoundingBox(box.m_162395_() >> 4 << 4, level.m_141937_(), box.m_162398_() >> 4 << 4,
                (box.m_162399_() >> 4 << 4) + 15, level.m_151558_() - 1, (box.m_162401_() >> 4 << 4) + 15);
            // Builds each piece once with the whole widened box as its clip, into the separate
            // level.
            piece.m_213694_(whole, new StructureManager(), flat, RandomSource.m_216335_(Game.SEED ^ chunkX * 31L ^ chunkZ), all,
                new ChunkPos(chunkX, chunkZ), stub.hostPosition());
            Map<Block, Integer> byChunk = new HashMap<>();
            Map<Block, Integer> unclipped = new HashMap<>();
            // Counts blocks by type over the widened box in both levels; the counts must match per
            // piece.
            for (int x = all.m_162395_(); x <= all.m_162399_(); x++) for (int y = all.m_162396_(); y <= all.m_162400_(); y++) for (int z = all.m_162398_(); z <= all.m_162401_(); z++) {
                BlockPos pos = new BlockPos(x, y, z);
                byChunk.merge(level.m_8055_(pos).m_60734_(), 1, Integer::sum);
                unclipped.merge(whole.m_8055_(pos).m_60734_(), 1, Integer::sum);
            }
            assertEquals(unclipped, byChunk);
        }
        assertEquals(writes[1], writes[0], "writes chunk by chunk against one unclipped build");
        return out;
    }

    @Test
    void classicTowerGeneratesWholeWithOneGuardian(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, null);
        String out = assertWhole(play, "classic_tower", 20, 20);
        // Default config gives 8 floors, no underground variant and exactly one tower guardian.
        assertEquals(8, field(out, "Floors"));
        assertEquals(0, field(out, "Underground"));
        assertEquals(1, play.run("entities").split("classictowers:tower_guardian ", -1).length - 1);
    }

    @Test
    void dreadspireGeneratesWholeAndRegistersOnceOnTheNextTick(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, null);
        // Chunk 100,100 spans blocks 1600 to 1615. Registration is deferred, so no state exists
        // until one tick has run.
        assertWhole(play, "dreadspire", 100, 100);
        assertTrue(DreadspireSavedData.get(play.game.level).states().isEmpty(), "registered before the build's task ran");
        play.run("tick 1");
        assertEquals(1, DreadspireSavedData.get(play.game.level).states().size());
        // 1608 is the centre of chunk 100 (100 * 16 + 8), which lies inside the registered tower.
        assertTrue(play.run("tp 1608 70 1608", "tick 20").contains("[actionbar] Dreadspire floor"));
    }

    @Test
    void classicTowerRefusesNearOriginLowSurfaceTooHighOrOutsideTheBiomeTag(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, null);
        // Chunk 5's centre is 5 * 16 + 8 = 88 blocks out and is refused; chunk 6's is 104 and
        // passes.
        assertTrue(refused(play, "classic_tower 5 0 64 minecraft:plains"), "88 blocks from the origin");
        assertFalse(refused(play, "classic_tower 6 0 64 minecraft:plains"), "104 blocks from the origin");
        // Surface 49 is refused and 50 accepted; at surface 285 the top would reach the height
        // limit, while 284 fits with 4 floors.
        assertTrue(refused(play, "classic_tower 30 30 49 minecraft:plains"));
        assertEquals(10, field(gen(play, "classic_tower 33 30 50 minecraft:plains"), "Floors"));
        assertTrue(refused(play, "classic_tower 36 30 285 minecraft:plains"), "top at the height limit");
        assertEquals(4, field(gen(play, "classic_tower 39 30 284 minecraft:plains"), "Floors"));
        assertTrue(refused(play, "classic_tower 42 30 64 minecraft:ocean"));
    }

    @Test
    void disabledGenerationRefusesBoth(@TempDir Path dir) throws Exception {
        // Both enable flags off, so both structures refuse even on plains.
        Play play = new Play(dir, "[worldgen]\nenabled = false\n[dreadspire]\nenabled = false\n");
        assertTrue(refused(play, "classic_tower 20 20 64 minecraft:plains"));
        assertTrue(refused(play, "dreadspire 100 100 64 minecraft:plains"));
    }

    @Test
    void denyListWinsAndAllowListLimits(@TempDir Path dir) throws Exception {
        // Plains is on both lists and refused, so the deny list wins. Forest is on neither list
        // and is refused because an allow list exists. Desert is allowed.
        Play play = new Play(dir, "[worldgen]\nbiomeAllowList = [\"minecraft:plains\", \"minecraft:desert\"]\nbiomeDenyList = [\"minecraft:plains\"]\n");
        assertTrue(refused(play, "classic_tower 20 20 64 minecraft:plains"));
        assertTrue(refused(play, "classic_tower 23 20 64 minecraft:forest"));
        assertFalse(refused(play, "classic_tower 26 20 64 minecraft:desert"));
    }

    @Test
    void paletteFollowsTheBiome(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, null);
        String[] biomes = {"jungle", "old_growth_spruce_taiga", "swamp", "snowy_plains", "desert", "beach", "badlands"};
        TowerPalette[] want = {TowerPalette.JUNGLE, TowerPalette.MOSSY, TowerPalette.MOSSY, TowerPalette.ICE,
            TowerPalette.SANDSTONE, TowerPalette.SANDSTONE, TowerPalette.SANDSTONE};
        for (int i = 0; i < biomes.length; i++) {
            // Each biome uses its own chunk, 3 apart, so no run lands on a chunk already
            // generated.
            String out = gen(play, "classic_tower " + (20 + 3 * i) + " 20 70 minecraft:" + biomes[i]);
            assertEquals(want[i].ordinal(), field(out, "Palette"), biomes[i]);
        }
        int drawn = field(gen(play, "classic_tower 50 20 70 minecraft:plains"), "Palette");
        // Plains has no fixed palette, so any of ordinals 0, 4 or 5 is accepted.
        assertTrue(Set.of(0, 4, 5).contains(drawn), "plains draws cobblestone, smooth stone or netherrack: " + drawn);
    }

    @Test
    void undergroundVariantAndFloorClampWithMinAboveMax(@TempDir Path dir) throws Exception {
        // minFloors 9 is above maxFloors 5; the two runs show 7 floors at surface 64 and 9 at
        // surface 100. A 100% chance makes every tower underground, with its bottom at y 15.
        Play play = new Play(dir, "[worldgen]\nundergroundChancePercent = 100\nminFloors = 9\nmaxFloors = 5\n");
        String out = assertWhole(play, "classic_tower", 20, 20);
        assertEquals(1, field(out, "Underground"));
        assertEquals(15, field(out, "BBMinY"));
        assertEquals(7, field(out, "Floors"));
        assertEquals(9, field(gen(play, "classic_tower 23 20 100 minecraft:plains"), "Floors"));
        assertTrue(play.run("entities").contains("tower_guardian at 327.5 16.0 327.5"), "guardian on the bottom floor");
    }

    @Test
    void dreadspireGates(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, null);
        // Chunk 93's centre is 93 * 16 + 8 = 1496 blocks out and is refused; chunk 94's is 1512
        // and passes.
        assertTrue(refused(play, "dreadspire 93 0 64 minecraft:plains"), "1496 blocks from the origin");
        assertFalse(refused(play, "dreadspire 94 0 64 minecraft:plains"), "1512 blocks from the origin");
        // Surface 54 is refused and 55 accepted; 215 puts the top at the height limit, while 214
        // fits.
        assertTrue(refused(play, "dreadspire 100 100 54 minecraft:plains"));
        assertFalse(refused(play, "dreadspire 100 104 55 minecraft:plains"));
        assertTrue(refused(play, "dreadspire 100 108 215 minecraft:plains"), "top at the height limit");
        assertFalse(refused(play, "dreadspire 100 112 214 minecraft:plains"));
        assertTrue(refused(play, "dreadspire 100 116 64 minecraft:ocean"));
        // Raising the far corner of the footprint by 18 blocks is still accepted, while 19 is
        // refused.
        assertTrue(spread(play, 18).isPresent());
        assertTrue(spread(play, 19).isEmpty());
    }

    static Optional<Structure.GenerationStub> spread(Play play, int rise) {
        TagKey<Biome> tag = new TagKey<>(new ResourceLocation("classictowers", "has_structure/dreadspire"));
        Holder<Biome> plains = Holder.hostOf(null, new Biome(0.8F), Set.of(tag));
        ChunkGenerator uneven = new ChunkGenerator(60, new BiomeSource(plains)) {
            @Override
            public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
                // Ground is 60 everywhere except where both x and z exceed 1608, chunk 100's
                // centre, where rise is added, so only part of the footprint is higher.
                return x > 1608 && z > 1608 ? 60 + rise : 60;
            }
        };
        return Structure.hostFindGenerationPoint(new DreadspireStructure(new Structure.StructureSettings(tag, "surface_structures")),
            new Structure.GenerationContext(uneven, new RandomState(), 1L, new ChunkPos(100, 100), play.game.level));
    }

    @Test
    void outOfRangeSavedIndicesLoadAsTheNearest(@TempDir Path dir) throws Exception {
        new Play(dir, null);
        // Palette 99 loads as JUNGLE, and -4 loads as ordinal 0, the nearest valid index in each
        // case.
        CompoundTag classic = new ClassicTowerPiece(new BlockPos(0, 70, 0), 4, TowerPalette.ICE, false).hostSave();
        classic.m_128405_("Palette", 99);
        assertEquals(TowerPalette.JUNGLE.ordinal(), new ClassicTowerPiece(classic).hostSave().m_128451_("Palette"));
        classic.m_128405_("Palette", -4);
        assertEquals(0, new ClassicTowerPiece(classic).hostSave().m_128451_("Palette"));
        // Mutation 9 loads as the last constant, SCULKBOUND, and layout -1 as the first, CITADEL.
        // Then -2 gives ordinal 0 and layout 3 gives GIGA.
        CompoundTag spire = new DreadspirePiece(new BlockPos(0, 70, 0), DreadspireMutation.VOID, DreadspireLayout.SPIRAL).hostSave();
        spire.m_128405_("Mutation", 9);
        spire.m_128405_("Layout", -1);
        CompoundTag loaded = new DreadspirePiece(spire).hostSave();
        assertEquals(DreadspireMutation.SCULKBOUND.ordinal(), loaded.m_128451_("Mutation"));
        assertEquals(DreadspireLayout.CITADEL.ordinal(), loaded.m_128451_("Layout"));
        spire.m_128405_("Mutation", -2);
        spire.m_128405_("Layout", 3);
        loaded = new DreadspirePiece(spire).hostSave();
        assertEquals(0, loaded.m_128451_("Mutation"));
        assertEquals(DreadspireLayout.GIGA.ordinal(), loaded.m_128451_("Layout"));
    }
}
