/*
 * Checks the collapse that follows a surface guardian's death: a warning period, then explosion
 * bursts that take the tower apart from the top down. It also covers optional spawner cleanup,
 * resuming after a restart, loading old save data and the off switch. FAST shortens the delay and
 * burst spacing to 20 ticks so a whole collapse fits in a few hundred ticks. The count and
 * particles helpers measure progress from block states and printed output.
 */
package dev.ahmet.classictowers.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Play;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollapseTest {
    /**
     * Both chances are zero so a plain guardian spawns; with these values the first burst lands 21
     * ticks after death and each later one 20 ticks after the previous.
     */
    static final String FAST = "[guardian]\nrunicGuardianChancePercent = 0\ncoreBeamChancePercent = 0\n"
            + "[collapse]\ndelayTicks = 20\nburstIntervalTicks = 20\nexplosionPower = 8.0\n";

    /**
     * Scans x and z from -7 to 6 over the given y range; with spawners true it counts
     * Blocks.f_50085_ blocks, otherwise non-air blocks that TowerBuilder.isInsideFootprint
     * accepts.
     */
    static int count(Level level, int fromY, int toY, boolean spawners) {
        int n = 0;
        for (int x = -7; x <= 6; x++) for (int z = -7; z <= 6; z++) for (int y = fromY; y <= toY; y++) {
            var state = level.m_8055_(new BlockPos(x, y, z));
            n += (spawners ? state.m_60713_(Blocks.f_50085_) : !state.m_60795_() && TowerBuilder.isInsideFootprint(x, z)) ? 1 : 0;
        }
        return n;
    }

    /**
     * Adds up the number after each "particle name=" entry, so lines reading =2 and =3 give 5.
     */
    static int particles(String out) {
        return java.util.regex.Pattern.compile("particle [^=]+=(\\d+)").matcher(out).results()
                .mapToInt(m -> Integer.parseInt(m.group(1))).sum();
    }

    @Test
    void guardianDeathCollapsesTheTowerTopDown(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, FAST + "cleanupSpawners = true\n");
        play.run("/classictowers spawn", "tp 30.5 64 0.5");
        Level level = play.game.level;
        int before = count(level, 63, 140, false);
        assertEquals(18, count(level, 63, 140, true));
        // During the 20 warning ticks only the start sound plays and no block is lost; the 21st
        // tick brings the first burst and empties y 129 to 140.
        String out = play.run("hurt tower_guardian 1000", "tick 20");
        assertTrue(out.contains("sound classictowers:tower_break_start=1") && !out.contains("explosion"), out);
        assertEquals(before, count(level, 63, 140, false));
        assertTrue(play.run("tick 1").contains("sound classictowers:tower_crumble=1, explosion 8.0=1"));
        int during = count(level, 63, 140, false);
        assertTrue(during < before && count(level, 129, 140, false) == 0, before + " " + during);
        // The next 100 ticks hold five more bursts, six in all, and nothing follows; everything
        // from y 94 up is gone while lower blocks remain, and cleanupSpawners leaves no spawner.
        assertTrue(play.run("tick 100").contains("explosion 8.0=5"));
        assertFalse(play.run("tick 200").contains("explosion"));
        assertEquals(0, count(level, 94, 140, false));
        assertTrue(count(level, 63, 93, false) > 0);
        assertEquals(0, count(level, 63, 140, true));
    }

    @Test
    void warningTicksBurstSpacingAndNoCleanup(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, FAST);
        play.run("/classictowers spawn", "tp 30.5 64 0.5", "hurt tower_guardian 1000");
        String out = play.run("tick 20");
        assertFalse(out.contains("explosion"), out);
        // The warning period shows 5 particles and no explosion; then exactly six bursts come 20
        // ticks apart, and without cleanup some spawners remain.
        assertEquals(5, particles(out), out);
        for (int burst = 0; burst < 6; burst++) {
            assertTrue(play.run("tick 1").contains("explosion 8.0=1"), "burst " + burst);
            assertFalse(play.run("tick 19").contains("explosion"), "after burst " + burst);
        }
        assertFalse(play.run("tick 200").contains("explosion"));
        assertTrue(count(play.game.level, 63, 140, true) > 0);
    }

    @Test
    void pendingCollapseResumesAfterRestart(@TempDir Path dir) throws Exception {
        // Bursts fall at 21, 41, 61 and so on after death, so 50 ticks cover two and the next 71
        // cover four (61, 81, 101, 121); the restarted world must match the straight one in burst
        // count and in blocks left.
        Play straight = new Play(dir.resolve("a"), FAST);
        Play restarted = new Play(dir.resolve("b"), FAST);
        for (Play play : new Play[] {straight, restarted}) {
            play.run("/classictowers spawn", "tp 30.5 64 0.5", "hurt tower_guardian 1000", "tick 50");
        }
        assertTrue(restarted.run("restart").contains("restarted"));
        String out = restarted.run("tick 71");
        straight.run("tick 71");
        assertTrue(out.contains("explosion 8.0=4"), out);
        assertEquals(count(straight.game.level, 63, 140, false), count(restarted.game.level, 63, 140, false));
    }

    @Test
    void oldSavesWithCurrentYStillCollapseFromTheRoof(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, FAST);
        play.run("/classictowers spawn");
        // A saved task holding only Base and CurrentY 65 is loaded by a fresh server that takes
        // the played level's blocks; one server tick fires one burst that clears (0, 126, 0) at
        // the roof while the base block at y 63 stays.
        CompoundTag task = new CompoundTag();
        task.m_128356_("Base", new BlockPos(0, 63, 0).m_121878_());
        task.m_128405_("CurrentY", 65);
        ListTag tasks = new ListTag();
        tasks.add(task);
        CompoundTag data = new CompoundTag();
        data.m_128365_("Tasks", tasks);
        Map<String, CompoundTag> store = new HashMap<>(Map.of("classictowers_collapses", data));
        MinecraftServer server = new MinecraftServer(store);
        ServerLevel level = server.createLevel(64, 1L);
        level.hostTakeBlocks(play.game.level);
        server.tickServer();
        assertEquals(1, level.recorded.get("explosion 8.0"));
        assertTrue(level.m_8055_(new BlockPos(0, 126, 0)).m_60795_());
        assertFalse(level.m_8055_(new BlockPos(0, 63, 0)).m_60795_());
    }

    @Test
    void disabledCollapseLeavesTheTowerStanding(@TempDir Path dir) throws Exception {
        // enabled = false falls into the [collapse] section that FAST ends with; the death then
        // brings no broadcast, sound or explosion, and the block count is unchanged.
        Play play = new Play(dir, FAST + "enabled = false\n");
        play.run("/classictowers spawn", "tp 30.5 64 0.5");
        int before = count(play.game.level, 63, 140, false);
        String out = play.run("hurt tower_guardian 1000", "tick 400");
        assertFalse(out.contains("[broadcast]") || out.contains("explosion") || out.contains("tower_break_start"), out);
        assertEquals(before, count(play.game.level, 63, 140, false));
    }
}
