/*
 * Checks building and in-tower behaviour of the Dreadspire through the Play world: queued spawn
 * commands, where the builder puts chests, spawners and blocks, floor announcements and spawner
 * adaptation, guardian floors with lockdown, mutation effects, the sculk alarm, stabilizers, key
 * spawners and chest locks. It also covers tower state surviving a restart, layout weights and the
 * loading of bad saved data. tower() builds one tower at BASE and waits for it to finish; states()
 * and at() read back saved tower state and block entities. Most coordinates assume the CITADEL
 * layout at BASE, where floor index n starts at y 63 + 8n.
 */
package dev.ahmet.classictowers.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ahmet.classictowers.entity.RunicGuardian;
import dev.ahmet.classictowers.entity.TowerGuardian;
import example.Play;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DreadspireTest {
    /**
     * Spawn commands issued from the starting position build here, and every expected coordinate
     * in these tests is measured from it.
     */
    static final BlockPos BASE = new BlockPos(0, 63, 0);
    /**
     * Restricts tier 3 to endermen, so any spawner showing minecraft:enderman must have drawn from
     * tier 3.
     */
    static final String ENDERMAN_TIER3 = "[dreadspire.spawners.tiers]\ntier3 = [\"minecraft:enderman=1\"]\n";
    @TempDir
    Path dir;

    /**
     * The 32 ticks match the build time seen in spawnCommandsQueueEachLayoutWithItsMutation, so
     * the tower is finished and registered on return.
     */
    Play tower(String toml, String command) throws Exception {
        Play play = new Play(dir, toml);
        play.run(command, "tick 32");
        return play;
    }

    static List<DreadspireSavedData.State> states(Play play) {
        // Copies the collection so that later ticks cannot change the list the test iterates. The
        // State objects inside are still shared with the saved data.
        return List.copyOf(DreadspireSavedData.get(play.game.level).states());
    }

    static String at(Play play, BlockPos pos) {
        // Returns the text the harness prints for the block entity at pos, such as "chest
        // loot=..." or "spawner entity=...", or "null" if there is none.
        return String.valueOf(play.game.level.m_7702_(pos));
    }

    @Test
    void spawnCommandsQueueEachLayoutWithItsMutation() throws Exception {
        Play play = new Play(dir, null);
        String out = play.run("/classictowers spawn_dreadspire giga");
        // With no mutation given, "giga" draws one at random, so the pattern accepts any of the
        // six names.
        assertTrue(out.matches("(?s).*Building the (Necrotic|Infernal|Void|Infested|Storm-Touched|Sculkbound) Giga Dreadspire.*"), out);
        assertTrue(play.run("tp 100.5 64 0.5", "/classictowers spawn_dreadspire void").contains("Void Dreadspire Citadel..."));
        assertTrue(play.run("tp 200.5 64 0.5", "/classictowers spawn_dreadspire spiral infested").contains("Infested Spiral Dreadspire..."));
        // The three builds are queued and run one after another. Nothing is constructed after 31
        // ticks, the first tower registers on tick 32, and 64 more ticks finish the other two in
        // queue order.
        out = play.run("tick 31");
        assertFalse(out.contains("constructed"), out);
        assertTrue(states(play).isEmpty());
        assertEquals(1, play.run("tick 1").split("A Dreadspire has been constructed").length - 1);
        assertEquals(1, states(play).size());
        play.run("tick " + 2 * 32);
        // skip(1) drops the first tower because its mutation was drawn at random.
        List<String> built = states(play).stream().skip(1).map(s -> s.base.m_123341_() + " " + s.mutation + " " + s.layout).toList();
        assertEquals(List.of("100 VOID CITADEL", "200 INFESTED SPIRAL"), built);
    }

    @Test
    void builtTowerHoldsTierLootAndPoolSpawnersWithMarkedKeys() throws Exception {
        Play play = tower(ENDERMAN_TIER3, "/classictowers spawn_dreadspire void");
        // Floors 0 to 10 each hold a chest at -1, 8n+2, -7 with loot table floor_(n+1), while the
        // roof chest at y offset 98 uses floor_12.
        for (int floor = 0; floor < 11; floor++) {
            assertEquals("chest loot=classictowers:chests/dreadspire/floor_" + (floor + 1), at(play, BASE.m_7918_(-1, floor * 8 + 2, -7)));
            BlockPos key = DreadspireBuilder.keySpawnerPosition(BASE, DreadspireLayout.CITADEL, floor);
            for (BlockPos pos : DreadspireBuilder.spawnerPositions(BASE, DreadspireLayout.CITADEL, floor)) {
                String spawner = at(play, pos);
                // Only floor index 2 draws from tier 3, which here can only be enderman; every
                // other floor uses the default mobs.
                assertTrue(spawner.matches(floor == 2 ? "spawner entity=minecraft:enderman .*"
                        : "spawner entity=minecraft:(skeleton|zombie|cave_spider|witch) .*"), spawner);
                // Only the key spawner of a key floor carries the RebattledKeySpawner:1 marker;
                // all other spawners lack it.
                assertEquals(DreadspireBuilder.isKeyFloor(floor) && pos.equals(key), spawner.contains("RebattledKeySpawner:1"), spawner);
            }
        }
        assertEquals("chest loot=classictowers:chests/dreadspire/floor_12", at(play, BASE.m_7918_(-1, 98, -5)));
    }

    @Test
    void slicesBuildArenaPylonTopsAndGigaStairsStandOnSupports() throws Exception {
        Play play = tower(null, "/classictowers spawn_dreadspire giga void");
        var level = play.game.level;
        // The two void focus blocks stand at y offset 99, one on each side of the arena at z -5
        // and z 5.
        assertEquals(DreadspireMutation.VOID.focus(), level.m_8055_(BASE.m_7918_(-6, 99, -5)));
        assertEquals(DreadspireMutation.VOID.focus(), level.m_8055_(BASE.m_7918_(-6, 99, 5)));
        // Giga floors cycle through five centres. Floor n's checked block sits at that centre,
        // moved +3 in x on even floors and -3 on odd ones, +4 in z, at y offset 8n+7. For example,
        // floor 6 uses centre index 1 (-10,-10), giving offset -13, 55, -6.
        int[][] centers = {{0, 0}, {-10, -10}, {10, -10}, {10, 10}, {-10, 10}};
        for (int floor = 0; floor < 11; floor++) {
            int x = centers[floor % 5][0] + (floor % 2 == 0 ? 3 : -3);
            assertEquals(DreadspireMutation.VOID.accent(), level.m_8055_(BASE.m_7918_(x, floor * 8 + 7, centers[floor % 5][1] + 4)), "floor " + floor);
        }
    }

    @Test
    void floorsAnnounceAndAdaptOnceWithKeySpawnerParticles() throws Exception {
        Play play = tower(ENDERMAN_TIER3, "/classictowers spawn_dreadspire necrotic");
        // A gear score of 50 on floor index 0 raises the spawners by 2 tiers, so all of floor 0's
        // spawners now show the enderman-only tier 3 pool.
        String out = play.run("score gear_score 50", "tp 5.5 64 1.5", "tick 20");
        assertTrue(out.contains("Dreadspire floor 1 of 12") && out.contains("spawners are 2 tier(s) stronger"), out);
        for (BlockPos pos : DreadspireBuilder.spawnerPositions(BASE, DreadspireLayout.CITADEL, 0)) {
            assertTrue(at(play, pos).startsWith("spawner entity=minecraft:enderman"));
        }
        // Staying on the same floor for another pass neither re-announces the floor nor adapts it
        // again.
        out = play.run("tick 20");
        assertFalse(out.contains("floor") || out.contains("adapts"), out);
        // y 83 falls in floor index 2 (y 79 to 86), which is announced as floor 3 and is a key
        // floor. Its key spawner gives off soul fire particles until it is broken at 8 80 5.
        out = play.run("tp 5.5 83 1.5", "tick 20");
        assertTrue(out.contains("Dreadspire floor 3 of 12") && out.contains("particle minecraft:soul_fire_flame"), out);
        assertFalse(play.run("break 8 80 5", "tick 20").contains("soul_fire_flame"));
    }

    @Test
    void adaptationBonusReadsHighestGearScore() throws Exception {
        Play play = tower(null, "/classictowers spawn_dreadspire infested");
        // A score named stabilized_cri does not count as gear score, so no adaptation occurs on
        // the first floor.
        assertFalse(play.run("score stabilized_cri 24", "tp 5.5 64 1.5", "tick 20").contains("adapts"));
        // Once the persistent GearScore is 64.9, the next floor adapts by 2 tiers, and a score of
        // 65 on the floor after gives 3. The step to 3 tiers therefore lies between these two
        // values.
        play.game.player.getPersistentData().m_128347_("GearScore", 64.9);
        assertTrue(play.run("tp 5.5 72 1.5", "tick 20").contains("are 2 tier(s)"));
        assertTrue(play.run("score steve_cri 65", "tp 5.5 80 1.5", "tick 20").contains("are 3 tier(s)"));
    }

    @Test
    void guardianFloorWakesSentinelsAndLocksDownOnce() throws Exception {
        Play play = tower(null, "/classictowers spawn_dreadspire void");
        // Before lockdown, the entrance block at 0 65 15 is air.
        assertEquals(Blocks.f_50016_, play.game.level.m_8055_(new BlockPos(0, 65, 15)).m_60734_());
        // y 88 falls in floor index 3 (y 87 to 94), a guardian floor, and entering it both wakes
        // the guardians and seals the 3x3 entrance at z 15.
        String out = play.run("tp 5.5 88 1.5", "tick 20");
        assertTrue(out.contains("2 guardians awaken on this floor!") && out.contains("Lockdown! The Dreadspire entrance has sealed shut."), out);
        for (int x = -1; x <= 1; x++) for (int y = 64; y <= 66; y++) {
            assertEquals(Blocks.f_50183_, play.game.level.m_8055_(new BlockPos(x, y, 15)).m_60734_());
        }
        // Searches within 30 blocks of the player's bounding box; exactly two guardians must be
        // found, one of them runic, both awake and targeting the player.
        List<TowerGuardian> sentinels = play.game.level.m_45976_(TowerGuardian.class, play.game.player.m_20191_().m_82400_(30));
        assertEquals(2, sentinels.size());
        assertEquals(1, sentinels.stream().filter(g -> g instanceof RunicGuardian).count());
        assertTrue(sentinels.stream().allMatch(g -> g.isAwake() && g.m_5448_() == play.game.player));
        // A second visit to the same floor must wake nothing and must not lock the tower again.
        out = play.run("tp 5.5 88 1.5", "tick 40");
        assertFalse(out.contains("Lockdown") || out.contains("awaken"), out);
    }

    @Test
    void mutationsApplyTheirEffectEvery40Ticks() throws Exception {
        Play play = new Play(dir, null);
        String[] expected = {"weakness", "mining_fatigue", "levitation", "hunger", "electric_spark"};
        // Builds one tower per mutation for the first five, 100 blocks apart on x, so expected[i]
        // lines up with values()[i].
        for (int i = 0; i < 5; i++) {
            play.run("tp " + i * 100 + ".5 64 0.5", "/classictowers spawn_dreadspire " + DreadspireMutation.values()[i].id());
        }
        // 160 ticks cover the five queued builds of 32 ticks each.
        play.run("tick 160");
        for (int i = 0; i < 5; i++) {
            String out = play.run("tp " + i * 100 + ".5 64 1.5", "tick 20");
            // Within the first 20 ticks after arrival the effect must not have been applied yet.
            // After that, the loop polls in 40-tick passes, up to 20 of them, until the effect
            // shows up.
            assertFalse((out + play.game.player.hostEffects()).contains(expected[i]), "not on the 20-tick pass between");
            out = play.run("tick 20");
            for (int pass = 0; pass < 20 && !(out + play.game.player.hostEffects()).contains(expected[i]); pass++) {
                out = play.run("tick 40");
            }
            assertTrue((out + play.game.player.hostEffects()).contains(expected[i]), expected[i]);
        }
        // rule: after a restart the game time is off the pass, the effects still come
        play.run("tick 7", "restart", "tp 0.5 64 1.5", "tick 40");
        // Running 7 extra ticks before the restart moves game time off a multiple of 40, and the
        // first tower's effect must still arrive within 40 ticks after reloading.
        assertTrue(play.game.player.hostEffects().toString().contains("weakness"), play.game.player.hostEffects().toString());
    }

    @Test
    void sculkAlarmRisesWhenLoudSummonsWardenAndFallsWhenSneaking() throws Exception {
        Play play = tower(null, "/classictowers spawn_dreadspire sculkbound");
        // Holds the live State object, so reads of sculkAlarm after later ticks see the current
        // value.
        DreadspireSavedData.State state = states(play).get(0);
        // Sprinting for 80 ticks raises the alarm to 2, which still gives no darkness; darkness
        // appears after 40 more ticks. After the Warden is summoned the alarm stands at 6, and
        // sneaking for 80 ticks lowers it to 4.
        play.run("tp 5.5 64 1.5", "pose sprint", "tick 80");
        assertEquals(2, state.sculkAlarm);
        assertFalse(play.game.player.hostEffects().toString().contains("darkness"));
        play.run("tick 40");
        assertTrue(play.game.player.hostEffects().toString().contains("darkness"));
        String out = play.run("tick 280");
        assertTrue(out.contains("[broadcast] The sculk alarm has summoned a Warden!") && play.game.player.m_21223_() < 20, out);
        assertEquals(6, state.sculkAlarm);
        assertTrue(play.run("entities").contains("minecraft:warden"));
        play.run("pose sneak", "tick 80");
        assertEquals(4, state.sculkAlarm);
    }

    @Test
    void breakingAndUsingTowerBlocks() throws Exception {
        Play play = tower(null, "/classictowers spawn_dreadspire necrotic");
        // The same stabilizer is broken twice, but only two "destroyed" messages appear for three
        // breaks, so a repeated break is not counted. Using a stabilizer is refused.
        String out = play.run("break -11 89 -2", "break -11 89 -2", "break 11 121 -2", "use 0 145 10");
        assertEquals(2, out.split("stabilizer destroyed").length - 1, out);
        assertTrue(out.contains("(1 of 3)") && out.contains("(2 of 3)") && out.contains("Stabilizers cannot be used."), out);
        // 8 80 5 is the CITADEL key spawner of floor index 2, as
        // keyAndGuardianFloorsAndSpawnerPositions confirms.
        assertTrue(play.run("break 8 80 5").contains("Key spawner destroyed: this floor's chests are unlocked."));
        // The relay at 0 112 6 moves the player to 0.5 65 19.5, on the far side of the entrance
        // line at z 15.
        out = play.run("use 0 112 6");
        assertTrue(out.contains("Emergency relay activated"), out);
        assertEquals(new net.minecraft.world.phys.Vec3(0.5, 65, 19.5), play.game.player.m_20182_());
    }

    @Test
    void chestsStayLockedWhileTheirKeyStands() throws Exception {
        Play play = tower(null, "/classictowers spawn_dreadspire void");
        // The chest at y 105 is on floor index 5, a key floor, so it stays locked while its key
        // stands. The one at y 65 is on floor 0, which has no key. The roof chest at y 161 waits
        // for the boss.
        assertTrue(play.run("use -1 105 -7").contains("Destroy this floor's key spawner first."));
        assertTrue(play.run("use -1 65 -7").contains("the chest opens"));
        assertTrue(play.run("use -1 161 -5").contains("locked until the Siege Warden is defeated"));
        BlockPos key = DreadspireBuilder.keySpawnerPosition(BASE, DreadspireLayout.CITADEL, 5);
        assertTrue(play.run("break " + key.m_123341_() + " " + key.m_123342_() + " " + key.m_123343_(), "use -1 105 -7").contains("the chest opens"));
        // Marks the boss defeated directly instead of fighting, which is enough to unlock the roof
        // chest.
        DreadspireManager.onBossDefeated(play.game.level, BASE);
        assertTrue(play.run("use 0 161 -5").contains("the chest opens: chest loot=classictowers:chests/dreadspire/floor_12"));
    }

    @Test
    void towerStateSurvivesRestart() throws Exception {
        Play play = tower(null, "/classictowers spawn_dreadspire infernal");
        // Breaks one stabilizer and enters floor index 4 (y 95 to 102). This gives highestFloor 4
        // and adaptedFloorMask 16, which is 1 << 4, and the expected state also shows lockdown as
        // true.
        play.run("break -11 89 -2", "tp 5.5 96 1.5", "tick 20");
        states(play).get(0).outcome = 2;
        // The outcome is set by hand, so the saved data is flagged as changed here; this ensures
        // the restart writes and reloads it.
        DreadspireSavedData.get(play.game.level).m_77762_();
        play.run("restart");
        DreadspireSavedData.State state = states(play).get(0);
        assertEquals("1 4 true 2 16 INFERNAL", state.stabilizerMask + " " + state.highestFloor + " " + state.lockdown + " "
                + state.outcome + " " + state.adaptedFloorMask + " " + state.mutation);
    }

    @Test
    void layoutWeightsPickByRoll() throws Exception {
        new Play(dir.resolve("a"), "[dreadspire]\ncitadelWeight = 5\nspiralWeight = 3\ngigaWeight = 2\n");
        String picks = "";
        // fixed(roll) makes the bounded draw return roll. With weights 5, 3 and 2 (total 10),
        // rolls 0 to 4 give citadel, 5 to 7 spiral and 8 to 9 giga.
        for (int roll = 0; roll < 10; roll++) picks += DreadspireLayout.random(fixed(roll)).id().charAt(0);
        assertEquals("cccccsssgg", picks);
        new Play(dir.resolve("b"), "[dreadspire]\ncitadelWeight = 0\nspiralWeight = 0\ngigaWeight = 0\n");
        // With every weight at 0, any roll falls back to CITADEL.
        assertEquals(DreadspireLayout.CITADEL, DreadspireLayout.random(fixed(7)));
    }

    static RandomSource fixed(int roll) {
        // The bounded int always returns roll and every other draw returns 0 or false, so a test
        // controls the draw exactly.
        return new RandomSource() {
            public boolean m_188499_() { return false; }
            public double m_188500_() { return 0; }
            public float m_188501_() { return 0; }
            public int m_188503_(int bound) { return roll; }
            public long m_188505_() { return 0; }
        };
    }

    @Test
    void keyAndGuardianFloorsAndSpawnerPositions() {
        // Key floors are 2, 5 and 8, and guardian floors are 3, 6 and 9.
        for (int floor = 0; floor < 12; floor++) {
            assertEquals(floor == 2 || floor == 5 || floor == 8, DreadspireBuilder.isKeyFloor(floor));
            assertEquals(floor == 3 || floor == 6 || floor == 9, DreadspireBuilder.isGuardianFloor(floor));
        }
        // Spawner counts per key floor follow layout ordinal: 4, 6 and 8.
        int[] sizes = {4, 6, 8};
        for (DreadspireLayout layout : DreadspireLayout.values()) {
            // Floor index 11 has no spawners, and its key position falls back to BASE itself.
            assertTrue(DreadspireBuilder.spawnerPositions(BASE, layout, 11).isEmpty());
            assertEquals(BASE, DreadspireBuilder.keySpawnerPosition(BASE, layout, 11));
            for (int floor : new int[] {2, 5, 8}) {
                List<BlockPos> spawners = DreadspireBuilder.spawnerPositions(BASE, layout, floor);
                assertEquals(sizes[layout.ordinal()], spawners.size());
                // Every spawner stands one block above its floor's base, at y 63 + 8n + 1.
                assertTrue(spawners.stream().allMatch(p -> p.m_123342_() == 63 + floor * 8 + 1));
                assertTrue(spawners.contains(DreadspireBuilder.keySpawnerPosition(BASE, layout, floor)));
            }
        }
        assertEquals(List.of(new BlockPos(8, 80, 5), new BlockPos(8, 104, -3), new BlockPos(-8, 128, -3)), List.of(2, 5, 8).stream()
                .map(f -> DreadspireBuilder.keySpawnerPosition(BASE, DreadspireLayout.CITADEL, f)).toList());
    }

    @Test
    void buildSliceWritesOnlyInsideItsBox() throws Exception {
        Play play = new Play(dir, null);
        List<BlockPos> writes = new ArrayList<>();
        // Records the position of every block write in the level.
        play.game.level.hostWriteWatcher = writes::add;
        // Building giga slice 40 to 43 must write only to y 103 to 106 (63 + 40 to 63 + 43) within
        // 17 blocks of BASE in x and z. Building a slice on its own registers no tower state.
        DreadspireBuilder.buildSlice(play.game.level, BASE, DreadspireMutation.VOID, DreadspireLayout.GIGA, 40, 43);
        assertTrue(writes.size() > 500);
        assertTrue(writes.stream().allMatch(p -> p.m_123342_() >= 103 && p.m_123342_() <= 106
                && Math.abs(p.m_123341_()) <= 17 && Math.abs(p.m_123343_()) <= 17), String.valueOf(writes));
        assertTrue(states(play).isEmpty());
    }

    @Test
    void savedDataLoadFallbacks() {
        ListTag list = new ListTag();
        // Two entries share base x 5, and only one survives, carrying the second entry's values.
        // Out-of-range indices clamp to the nearest constant: layout 9 gives GIGA, mutation -4
        // gives NECROTIC. purgeY, absent from the tags, loads as 108.
        for (int[] entry : new int[][] {{5, 99, -3}, {5, 1, 9}, {6, -4, 1}}) {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Base", new BlockPos(entry[0], 70, 0).m_121878_());
            tag.m_128405_("Mutation", entry[1]);
            tag.m_128405_("Layout", entry[2]);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Towers", list);
        List<DreadspireSavedData.State> loaded = List.copyOf(DreadspireSavedData.load(root).states());
        assertEquals("INFERNAL GIGA 108, NECROTIC SPIRAL 108", loaded.get(0).mutation + " " + loaded.get(0).layout + " " + loaded.get(0).purgeY
                + ", " + loaded.get(1).mutation + " " + loaded.get(1).layout + " " + loaded.get(1).purgeY);
        assertEquals(2, loaded.size());
    }
}
