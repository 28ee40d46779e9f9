/*
 * Runs commands through Play and checks, block by block, what the tower commands build. It covers
 * surface towers in two palettes with their spawners, chests and guardians, and an underground
 * tower whose chest numbering runs downward. It also covers the clamping of underground towers
 * near the world bottom and refusal for a low-permission player. The helpers read a block, a block
 * entity as text, or the non-runic tower guardians near a given x.
 */
package dev.ahmet.classictowers.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ahmet.classictowers.entity.RunicGuardian;
import dev.ahmet.classictowers.entity.TowerGuardian;
import example.Play;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TowerCommandsTest {
    static Block block(Play p, int x, int y, int z) {
        return p.game.level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    static String entity(Play p, int x, int y, int z) {
        // String.valueOf turns an empty position into the text "null", which the underground test
        // compares against.
        return String.valueOf(p.game.level.m_7702_(new BlockPos(x, y, z)));
    }

    static List<TowerGuardian> guardians(Play p, int x) {
        // Runic guardians are left out so that only the boss counts. The 12-block window on x
        // keeps towers spawned 100 apart from mixing.
        return p.game.level.allEntities().stream().filter(e -> e instanceof TowerGuardian && !(e instanceof RunicGuardian) && Math.abs(e.m_20185_() - x) < 12)
                .map(e -> (TowerGuardian) e).toList();
    }

    @Test
    void spawnBuildsTheNamedPaletteTowerWithGuardians(@TempDir Path dir) throws Exception {
        // With a 100 percent chance, exactly one runic guardian can be asserted for each tower.
        Play play = new Play(dir, "[guardian]\nrunicGuardianChancePercent = 100\n");
        int x = 0;
        for (TowerPalette p : List.of(TowerPalette.COBBLESTONE, TowerPalette.NETHERRACK)) {
            x += 100;
            // Spawn runs twice at each spot. The output must still end with the success line and
            // carry no warning.
            String out = play.run("tp " + x + ".5 64 0.5", "/classictowers spawn " + p.id(), "/classictowers spawn " + p.id());
            assertTrue(out.endsWith("[chat] Spawned a Classic Tower.\n"), out);
            assertFalse(out.contains("WARN"), out);
            assertEquals(p.wall().m_60734_(), block(play, x - 7, 64, 0));
            assertTrue(block(play, x + 6, 65, -1).m_49966_().m_60795_() && block(play, x - 1, 66, 6).m_49966_().m_60795_(), "window, entrance");
            for (int s = 0; s < 9; s++) {
                // Floors are 7 blocks apart starting at y 63, so s 8 gives y 119.
                int y = 63 + 7 * s;
                assertEquals(p.floor().m_60734_(), block(play, x, y, 1));
                assertEquals(p.light().m_60734_(), block(play, x, y + 1, 0), p.id());
                // The stair step moves one block in x and y per floor and wraps every 7 floors.
                // For example, s 7 puts it back at x - 3, y 113.
                assertEquals(p.stairs().m_60734_(), block(play, x - 3 + s % 7, y + 1 + s % 7, -6));
                assertTrue(entity(play, x + 2, y + 1, 2).matches("spawner entity=minecraft:(skeleton|zombie|cave_spider) .*"));
                assertTrue(entity(play, x - 3, y + 1, 2).startsWith("spawner entity=minecraft:"));
                assertEquals("chest loot=classictowers:chests/floor_" + (s + 1), entity(play, x, y + 2, 3));
            }
            // The tenth chest is on the roof at y 128 (63 + 7 * 9 + 2), one block west of the
            // floor chests.
            assertEquals("chest loot=classictowers:chests/floor_10", entity(play, x - 1, 128, 3));
            assertEquals(p.wall().m_60734_(), block(play, x + 6, 127, 0), "parapet");
            List<TowerGuardian> all = guardians(play, x);
            assertEquals(1, all.size());
            TowerGuardian boss = all.get(0);
            assertEquals(127.0, boss.m_20186_());
            assertTrue(boss.isGuardianChest(new BlockPos(x - 1, 128, 3)));
            // The runic guardian is looked up around the boss, not by x. It stands at y 113, the
            // level of the eighth floor.
            List<RunicGuardian> runics = play.game.level.m_45976_(RunicGuardian.class, boss.m_20191_().m_82400_(20));
            assertEquals(1, runics.size());
            RunicGuardian runic = runics.get(0);
            assertEquals(113.0, runic.m_20186_());
            assertTrue(runic.isGuardianChest(new BlockPos(x - 1, 114, 3)));
        }
    }

    @Test
    void spawnUndergroundBuildsInvertedTowerBelowPlayer(@TempDir Path dir) throws Exception {
        // Making tier 9 a single witch makes the mob of the spawner one floor above the bottom
        // predictable.
        Play play = new Play(dir, "[spawners.tiers]\ntier9 = [\"minecraft:witch=1\"]\n");
        String out = play.run("tp 0.5 40 0.5", "/classictowers spawn_underground sandstone");
        assertTrue(out.endsWith("[chat] Spawned an underground Classic Tower.\n"), out);
        assertTrue(block(play, -1, 42, 7).m_49966_().m_60795_() && block(play, 0, 40, 6).m_49966_().m_60795_(), "entrance dug");
        assertEquals(TowerPalette.SANDSTONE.wall().m_60734_(), block(play, -7, -22, 0), "no windows");
        assertEquals("null", entity(play, 2, -23, 2), "no spawners on the bottom floor");
        assertTrue(entity(play, -3, -16, 2).startsWith("spawner entity=minecraft:witch "), "tier 9 one floor up");
        for (int s = 0; s < 9; s++) {
            // Chests are numbered downward. The bottom floor at y -22 holds floor_10, and s 8 at y
            // 34 holds floor_2.
            assertEquals("chest loot=classictowers:chests/floor_" + (10 - s), entity(play, 0, -22 + 7 * s, 3));
        }
        TowerGuardian boss = guardians(play, 0).get(0);
        assertEquals(-23.0, boss.m_20186_());
        assertTrue(boss.isGuardianChest(new BlockPos(-1, -22, 3)));
    }

    @Test
    void spawnUndergroundClampsBaseAboveWorldBottom(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, null);
        // Players at y -9 and at y -50 both get a base at y -63, with the boss at -62.
        play.run("tp 0.5 -9 0.5", "/classictowers spawn_underground", "tp 100.5 -50 0.5", "/classictowers spawn_underground");
        assertEquals(-62.0, guardians(play, 0).get(0).m_20186_());
        // Seven floors fit, so the seventh floor up (y -63 + 42) holds floor_4, counting down from
        // floor_10.
        assertEquals("chest loot=classictowers:chests/floor_4", entity(play, 0, -63 + 42 + 2, 3), "7 floors from 53 blocks");
        // The roof sits 7 * 7 blocks above the base, at y -14.
        assertEquals(TowerPalette.COBBLESTONE.floor().m_60734_(), block(play, 0, -14, 1), "roof");
        assertEquals(-62.0, guardians(play, 100).get(0).m_20186_());
        // Only 13 blocks lie above the base, yet four floors are built. The fourth floor holds
        // floor_7.
        assertEquals("chest loot=classictowers:chests/floor_7", entity(play, 100, -63 + 21 + 2, 3), "at least 4 floors");
    }

    @Test
    void playerBelowLevelTwoCannotRunCommands(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, null);
        // Level 1 fails the commands' requirement, so the dispatcher reports the literals as
        // unknown and nothing is built.
        String out = play.run("op 1", "/classictowers spawn", "/classictowers spawn_underground ice");
        assertTrue(out.contains("[chat] Unknown or incomplete command: classictowers spawn\n"), out);
        assertTrue(out.contains("[chat] Unknown or incomplete command: classictowers spawn_underground ice"), out);
        assertTrue(guardians(play, 0).isEmpty());
        assertTrue(block(play, 0, 70, 0).m_49966_().m_60795_());
    }
}
