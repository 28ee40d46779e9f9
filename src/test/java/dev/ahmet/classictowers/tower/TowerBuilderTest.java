/*
 * Spawns a twelve-floor tower at the origin and an underground one at x 100. On each floor it
 * counts the air cells among the interior floor cells. It then checks that none of those cells is
 * protected and that the number of holes follows the floor's distance from the entrance.
 */
package dev.ahmet.classictowers.tower;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Play;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TowerBuilderTest {
    static boolean isProtected(int x, int z) {
        // Protected cells are the x -1 and x 0 columns, the spawner cells (2, 2) and (-3, 2) that
        // TowerCommandsTest checks, and the corner blocks from z -4 back.
        return x == -1 || x == 0 || z == 2 && (x == 2 || x == -3) || z <= -4 && (x <= -3 || x >= 2);
    }

    static boolean interior(int x, int z) {
        // A cell counts as interior only when all four of its neighbours lie inside the footprint,
        // so edge cells are never counted.
        return TowerBuilder.isInsideFootprint(x - 1, z) && TowerBuilder.isInsideFootprint(x + 1, z)
                && TowerBuilder.isInsideFootprint(x, z - 1) && TowerBuilder.isInsideFootprint(x, z + 1);
    }

    @Test
    void erosionSparesProtectedCellsAndGrowsAwayFromEntrance(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, "[tower]\nfloors = 12\n");
        play.run("/classictowers spawn", "tp 100.5 64 0.5", "/classictowers spawn_underground");
        for (int x0 : new int[] {0, 100}) {
            int baseY = x0 == 0 ? 63 : -21;
            for (int stage = 0; stage < 12; stage++) {
                // p is the floor's distance from the entrance. It equals stage above ground and
                // runs in reverse below, so underground stage 0 gives p 11.
                int p = x0 == 0 ? stage : 11 - stage;
                int holes = 0;
                for (int z = -6; z <= 5; z++) {
                    for (int x = -7; x <= 6; x++) {
                        // The stair row at z -6 is skipped. It runs from x -3 to 2, and to 3 on
                        // stage 0.
                        if (!interior(x, z) || z == -6 && x >= -3 && x <= (stage == 0 ? 3 : 2)) {
                            continue;
                        }
                        boolean air = play.game.level.m_8055_(new BlockPos(x0 + x, baseY + 7 * stage, z)).m_60795_();
                        assertFalse(air && isProtected(x, z), "stage " + stage + " cell " + x + " " + z);
                        holes += air ? 1 : 0;
                    }
                }
                // For p 9 this plans 7 + 1 + 1 = 9 holes and accepts anywhere from 7 to 9. For p 2
                // or less it plans none.
                int planned = Math.max(0, p - 2) + (p >= 7 ? 1 : 0) + (p >= 9 ? 1 : 0);
                assertTrue(holes <= planned && holes >= planned - 2, "stage " + stage + " holes " + holes);
            }
        }
    }
}
