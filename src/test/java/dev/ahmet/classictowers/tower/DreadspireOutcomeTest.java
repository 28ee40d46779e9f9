/*
 * Checks what happens once a Dreadspire has been built: the Siege Warden waking on the roof, its
 * death unlocking the roof chest, and the two ways of resolving a defeated tower, salvage and
 * purge. Each test drives a Play world with scripted command lines and reads its text output,
 * where messages carry channel prefixes such as [broadcast] and [chat]. defeated() supplies the
 * shared starting point of a built tower whose warden is already dead. command() exists because
 * run() output does not show a command's integer result.
 */
package dev.ahmet.classictowers.tower;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ahmet.classictowers.entity.SiegeWarden;
import example.Play;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DreadspireOutcomeTest {
    /**
     * Each test gets a fresh directory for its Play world, so saved tower data from one test never
     * reaches another.
     */
    @TempDir Path dir;

    /**
     * Collects every SiegeWarden in the level, so tests can check that exactly one exists or that
     * none remain.
     */
    private List<SiegeWarden> wardens(Play p) {
        return p.game.level.allEntities().stream().filter(e -> e instanceof SiegeWarden).map(e -> (SiegeWarden) e).toList();
    }

    /**
     * The order matters: 40 ticks let the queued build finish, the roof teleport plus 20 ticks
     * wake the warden, 1000 damage kills it, and the last teleport puts the player back at ground
     * level away from the roof.
     */
    private Play defeated(String layout) throws Exception {
        Play p = new Play(dir, null);
        p.run("/classictowers spawn_dreadspire " + layout, "tick 40", "tp 3.5 160 -5.5", "tick 20", "hurt siege_warden 1000", "tp 0.5 64 30.5");
        return p;
    }

    /**
     * Runs one command and returns its result, which tests compare against 1 when the command acts
     * and 0 when it refuses.
     */
    private int command(Play p, String line) {
        return p.game.server.getCommands().performPrefixedCommand(new CommandSourceStack(p.game.player), line);
    }

    /**
     * Breaking the stabilizer at -11 89 -2 before reaching the roof leaves 2 of 3 intact, and the
     * expected 760 and 18 are the warden's values for that count. The final 40 ticks on the roof
     * check that the warden is not spawned a second time.
     */
    @Test // job: the warden wakes once on the roof, set by the intact stabilizers
    void wardenAwakesOnce() throws Exception {
        Play p = new Play(dir, null);
        String s = p.run("/classictowers spawn_dreadspire sculkbound", "tick 40", "break -11 89 -2", "tp 3.5 160 -5.5", "tick 20");
        assertTrue(s.contains("[broadcast] The Siege Warden awakens, empowered by 2 of 3 intact stabilizers!"), s);
        SiegeWarden w = wardens(p).get(0);
        assertEquals(760, w.m_21233_());
        assertEquals(18, w.m_21051_(Attributes.f_22281_).getValue());
        assertEquals("Siege Warden", w.m_5446_().getString());
        assertTrue(w.isAwake() && w.m_5448_() == p.game.player);
        p.run("tick 40");
        assertEquals(1, wardens(p).size());
    }

    @Test // job: its death tells the tower and unlocks the top chests
    void deathTellsTheTower() throws Exception {
        Play p = new Play(dir, null);
        // The roof chest at 0 161 -5 is used once before the kill, where it must stay locked, and
        // once after it, where the fall broadcast must appear in the output before the open
        // message.
        String s = p.run("/classictowers spawn_dreadspire void", "tick 40", "tp 3.5 160 -5.5", "tick 20", "use 0 161 -5",
                "hurt siege_warden 1000", "use 0 161 -5", "tick 40");
        assertTrue(s.contains("stays locked"), s);
        assertTrue(s.indexOf("[broadcast] The Siege Warden has fallen!") < s.indexOf("the chest opens"), s);
        assertTrue(wardens(p).isEmpty());
    }

    @Test // job: salvage, once
    void salvage() throws Exception {
        Play p = defeated("necrotic");
        // Each "blocks" line prints block counts over a box. The 3x3x1 entrance box at z 15 must
        // hold 9 air, and no spawner may remain anywhere in the tower footprint.
        String s = p.run("/classictowers dreadspire salvage", "blocks 0 63 0 0 64 0", "blocks -17 64 -17 17 151 17", "blocks -1 64 15 1 66 15");
        assertTrue(s.contains("[chat] Salvaging the nearest") && s.contains("[broadcast] The Dreadspire has been salvaged"), s);
        assertTrue(s.contains("beacon 1") && s.contains("emerald_block 1") && s.contains("air 9\n") && !s.contains("minecraft:spawner"), s);
        // After one salvage the tower is resolved, so a second salvage returns 0 and purge finds
        // no defeated tower.
        assertEquals(0, command(p, "/classictowers dreadspire salvage"));
        assertTrue(p.run("/classictowers dreadspire purge").contains("No defeated"));
    }

    @Test // job: purge clears the footprint layer by layer and opens the locked entrance, then tells everyone
    void purge() throws Exception {
        Play p = defeated("spiral necrotic");
        assertEquals(1, command(p, "/classictowers dreadspire purge"));
        // The purge runs over time: it has not finished after 600 ticks, and 45 more ticks bring
        // the broadcast.
        assertFalse(p.run("tick 600").contains("purged"));
        // Column 0,0 from y 45 to 171 is 127 blocks, the entrance box at z 17 is 9 blocks, and the
        // 17x127x17 box is 36703 blocks; all three must be entirely air.
        String s = p.run("tick 45", "blocks 0 45 0 0 171 0", "blocks -1 64 17 1 66 17", "blocks -8 45 -8 8 171 8");
        assertTrue(s.contains("[broadcast] The Dreadspire has been purged.") && s.contains("air 127\n") && s.contains("[blocks] minecraft:air 9\n") && s.endsWith("[blocks] minecraft:air 36703\n"), s);
        // The block at y 44, just under the cleared range, must still be the expected block, so
        // the purge stops at y 45.
        assertTrue(p.game.level.m_8055_(new BlockPos(0, 44, 0)).m_60713_(Blocks.f_50069_));
    }

    @Test // rule: the nearest defeated, unresolved tower within 80 blocks is chosen
    void nearestTower() throws Exception {
        Play p = new Play(dir, null);
        var l = p.game.level;
        BlockPos[] bases = {new BlockPos(10, 63, 0), new BlockPos(40, 63, 0), new BlockPos(-60, 63, 0), new BlockPos(0, 63, 90)};
        // Four towers are registered at distances 10, 40, 60 and 90 from the player, and every
        // tower except the first is marked defeated.
        for (BlockPos b : bases) DreadspireManager.register(l, b, DreadspireMutation.NECROTIC, DreadspireLayout.CITADEL);
        for (int i = 1; i < 4; i++) DreadspireManager.onBossDefeated(l, bases[i]);
        // Each row lists the outcome of every state in registration order after one more call:
        // first the tower at x 40 becomes 2, then the one at x -60. The tower at z 90 lies beyond
        // 80 blocks and is never picked, and the undefeated one at x 10 is skipped.
        int[][] expected = {{0, 2, 0, 0}, {0, 2, 2, 0}};
        for (int[] outcomes : expected) {
            assertTrue(DreadspireManager.resolveNearest(p.game.player, false));
            assertArrayEquals(outcomes, DreadspireSavedData.get(l).states().stream().mapToInt(s -> s.outcome).toArray());
        }
        // With every defeated tower in range already resolved, the final call finds nothing and
        // returns false.
        assertFalse(DreadspireManager.resolveNearest(p.game.player, true));
    }
}
