/*
 * Checks the chaotic tower: the spawn command, a build spread over ticks, the saved registry of
 * built towers, the three stabilizers that open the core, and the config helpers for spawner pools
 * and loot tables. Tests either run commands through Play and read chat, broadcasts and block
 * summaries, or call the builder, saved data and config directly. Every tower sits at BASE, so
 * block positions are given relative to it.
 */
package dev.ahmet.classictowers.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ahmet.classictowers.ClassicTowersConfig;

import example.Play;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChaoticTowerTest {
    /**
     * Turns the feature on and ends inside the spawner zones section, so tests can append zone
     * lists.
     */
    static final String ON = "[chaoticTower]\nenabled = true\n[chaoticTower.spawners.zones]\n";
    static final BlockPos BASE = new BlockPos(0, 63, 0);
    static final String SPAWN = "/classictowers spawn_chaotic_tower";

    /**
     * Indices run from from, inclusive, to to, exclusive, so breaks(0, 1) breaks the first
     * stabilizer only.
     */
    static String[] breaks(int from, int to) {
        List<BlockPos> s = ChaoticTowerBuilder.stabilizerPositions(BASE);
        return s.subList(from, to).stream().map(p -> "break " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_()).toArray(String[]::new);
    }

    /**
     * Counts air in a 5 by 5 by 3 box relative to BASE; 0 means the plug is whole and 75, every
     * block, means it is fully open.
     */
    static int plugAir(Play play) {
        int air = 0;
        for (int y = 9; y <= 13; y++) for (int x = -2; x <= 2; x++) for (int z = 10; z <= 12; z++) {
            air += play.game.level.m_8055_(BASE.m_7918_(x, y, z)).m_60795_() ? 1 : 0;
        }
        return air;
    }

    @Test // job: off by default, the command refuses and builds nothing
    void disabledByDefaultRefusesAndBuildsNothing(@TempDir Path world) throws Exception {
        Play play = new Play(world, null);
        // Without config text the command only replies with the notice; after 60 ticks the base
        // block is unchanged and no state is registered.
        String out = play.run(SPAWN, "tick 60");
        assertTrue(out.contains("[chat] The Chaotic Tower is disabled in the server config (chaoticTower.enabled)."), out);
        assertFalse(out.contains("constructed"), out);
        assertTrue(play.game.level.m_8055_(BASE).m_60713_(Blocks.f_50440_));
        assertTrue(ChaoticTowerSavedData.get(play.game.level).states().isEmpty());
    }

    @Test // job: enabled, it builds in slices, registers when built, and a respawn resets it
    void enabledBuildsInSlicesRegistersAndRespawnResets(@TempDir Path world) throws Exception {
        Play play = new Play(world, ON + "zone2 = [\"minecraft:skeleton=1\"]\n");
        assertTrue(play.run(SPAWN).contains("[chat] Building the Chaotic Tower..."));
        // The build finishes on the 53rd tick: nothing is registered after 52, and the next tick
        // broadcasts and registers BASE.
        assertFalse(play.run("tick 52").contains("constructed"));
        var data = ChaoticTowerSavedData.get(play.game.level);
        assertTrue(data.states().isEmpty());
        assertTrue(play.run("tick 1").contains("[broadcast] The Chaotic Tower has been constructed."));
        assertEquals(BASE, data.states().iterator().next().base);
        String blocks = play.run("blocks -22 35 -22 22 139 22");
        // The full build volume must show 47 spawners, six of them using zone2's skeleton entry,
        // and chests with each tier's loot table.
        for (String line : List.of("minecraft:spawner 47", "6 x spawner entity=minecraft:skeleton", "2 x chest loot=classictowers:chests/chaotic/core",
                "2 x chest loot=classictowers:chests/chaotic/checkpoint_1", "4 x chest loot=classictowers:chests/chaotic/checkpoint_4")) {
            assertTrue(blocks.contains("[blocks] " + line), line + "\n" + blocks);
        }
        assertTrue(play.run("blocks -11 119 -20 11 127 -11").contains("[blocks] 2 x chest loot=classictowers:chests/chaotic/checkpoint_3"));
        assertTrue(play.game.level.m_8055_(BASE.m_7918_(1, 20, 13)).m_60713_(Blocks.f_50492_));
        assertTrue(play.game.level.m_8055_(BASE.m_7918_(5, 20, 13)).m_60713_(Blocks.f_49990_));
        var state = data.states().iterator().next();
        // Mask 5 and an opened core are set by hand; spawning again at the same base keeps one
        // state and resets both fields on that same object.
        state.stabilizerMask = 5;
        state.coreOpened = true;
        play.run(SPAWN, "tick 53");
        assertEquals(1, data.states().size());
        assertEquals(0, state.stabilizerMask);
        assertFalse(state.coreOpened);
    }

    @Test // job: three stabilizers, each counted once, open the core
    void threeStabilizersCountOnceAndOpenTheCore(@TempDir Path world) throws Exception {
        Play play = new Play(world, ON);
        play.run(SPAWN, "tick 53");
        assertEquals(0, plugAir(play));
        String first = play.run(breaks(0, 1));
        // The first break reports 1 of 3 with portal particles; placing a block back at that spot
        // and breaking it again reports nothing, so each stabilizer counts once.
        assertTrue(first.contains("[chat] Chaotic stabilizer destroyed (1 of 3).") && first.contains("reverse_portal"), first);
        play.game.level.m_7731_(ChaoticTowerBuilder.stabilizerPositions(BASE).get(0), Blocks.f_50569_.m_49966_(), 3);
        assertFalse(play.run(breaks(0, 1)).contains("destroyed"));
        String rest = play.run(breaks(1, 3));
        assertTrue(rest.contains("(2 of 3)") && rest.contains("(3 of 3)"), rest);
        assertTrue(rest.contains("[chat] All stabilizers destroyed: the Chaotic Tower core is open!"), rest);
        assertEquals(75, plugAir(play));
    }

    @Test // job: progress survives a restart
    void progressSurvivesRestart(@TempDir Path world) throws Exception {
        Play play = new Play(world, ON);
        play.run(SPAWN, "tick 53");
        // Two stabilizers fall before the restart; the third then reports 3 of 3, so the mask was
        // saved and reloaded.
        play.run(breaks(0, 2));
        play.run("restart");
        String out = play.run(breaks(2, 3));
        assertTrue(out.contains("(3 of 3)") && out.contains("core is open"), out);
    }

    @Test // rule: a slice builds only its layers, a zone without valid entries falls back, config tiers clamp
    void sliceBoundsZoneFallbackAndConfigClamps(@TempDir Path world) throws Exception {
        Play play = new Play(world, ON + "zone3 = [\"minecraft:nope=2\"]\nzone4 = [\"minecraft:skeleton=1\"]\n");
        // Builds layer 46 alone, at y 109 (63 + 46); its six spawners hold wither skeletons, and
        // the layers at y 108 and 110 are all air, 2209 blocks each being a 47 by 47 square.
        ChaoticTowerBuilder.buildSlice(play.game.level, BASE, 46, 46);
        String layer = play.run("blocks -22 109 -22 22 109 22", "blocks -23 108 -23 23 108 23", "blocks -23 110 -23 23 110 23");
        assertTrue(layer.contains("[blocks] 6 x spawner entity=minecraft:wither_skeleton"), layer);
        assertEquals(2, layer.split("minecraft:air 2209").length - 1, layer);
        // Tier 0 gives the default pool and tier 9 gives zone4's list; tier 9 maps to the core
        // loot table and tier 0 to checkpoint_1.
        assertEquals(ClassicTowersConfig.CHAOTIC_TOWER_DEFAULT_SPAWNER_POOL.get(), ClassicTowersConfig.chaoticTowerSpawnerPool(0));
        assertEquals(List.of("minecraft:skeleton=1"), ClassicTowersConfig.chaoticTowerSpawnerPool(9));
        assertEquals("classictowers:chests/chaotic/core", ClassicTowersConfig.chaoticTowerLootTable(9).toString());
        assertEquals("classictowers:chests/chaotic/checkpoint_1", ClassicTowersConfig.chaoticTowerLootTable(0).toString());
    }

    @Test // rule: only the three stabilizer bits count and load
    void savedDataLoadMasking(@TempDir Path world) throws Exception {
        var data = ChaoticTowerSavedData.get(new Play(world, null).game.level);
        var state = data.register(BASE);
        // 0b1101 sets bits 0, 2 and 3; only the low three bits count, so two stabilizers are
        // destroyed, and a save then load keeps 0b101 along with the opened core.
        state.stabilizerMask = 0b1101;
        state.coreOpened = true;
        assertEquals(2, state.destroyedStabilizers());
        var loaded = ChaoticTowerSavedData.load(data.m_7176_(new CompoundTag())).states().iterator().next();
        assertEquals(BASE, loaded.base);
        assertEquals(0b101, loaded.stabilizerMask);
        assertTrue(loaded.coreOpened);
    }
}
