/*
 * Drives a scripted game session through Play and checks the guardian in many situations: how it
 * wakes, overdrive at half health, going dormant, the core beam, its death, the runic variant and
 * saved state. Each test builds a fresh Play in a temporary folder from config text. It runs
 * command strings whose printed output comes back as text, then reads entities, boss bars and
 * health straight from the live game objects. The helpers all, guardian and bar are shared lookups
 * over the current level and player, so they always see the state after the last command.
 */
package dev.ahmet.classictowers.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Play;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuardianTest {
    /**
     * Config with both chance settings at zero, so a spawned tower gets a plain guardian without
     * the beam; tests append more keys after it, and those still fall inside the [guardian]
     * section.
     */
    static final String NO_BEAM = "[guardian]\ncoreBeamChancePercent = 0\nrunicGuardianChancePercent = 0\n";

    /**
     * Keeps the level's entity order, casting each match; the list is empty when nothing matches.
     */
    static <T> List<T> all(Play play, Class<T> type) {
        return play.game.level.allEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * RunicGuardian passes the TowerGuardian check, so it is filtered out here; when several
     * towers were spawned in one level the first plain guardian in level order is returned, and
     * none at all fails the test through orElseThrow.
     */
    static TowerGuardian guardian(Play play) {
        return all(play, TowerGuardian.class).stream().filter(g -> !(g instanceof RunicGuardian)).findFirst().orElseThrow();
    }

    /**
     * Matches on a substring of each bar's text and yields the literal "none" instead of null, so
     * a missing bar fails an equality check with a readable value.
     */
    static String bar(Play play, String name) {
        return play.game.player.bossBars.stream().map(Object::toString).filter(b -> b.contains(name)).findFirst().orElse("none");
    }

    @Test
    void dormantGuardianWakesAtItsChestAndFights(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, NO_BEAM + "terrainDamage = false\n");
        play.run("/classictowers spawn", "tick 40");
        TowerGuardian g = guardian(play);
        assertTrue(!g.isAwake() && g.m_5448_() == null && !g.hasCoreBeam());
        // While dormant it sits at x -0.5 and y 127, the row just under the chest at y 128 that
        // wakes it.
        assertEquals(-0.5, g.m_20185_(), 1e-9);
        assertEquals(127.0, g.m_20186_(), 1e-9);
        // The ground chest at y 65 opens without waking it; only the use at y 128 wakes it, and
        // that use is cancelled with FAIL while the wake sound and particles play.
        assertTrue(play.run("use -1 65 3").contains("[game] the chest opens"));
        String out = play.run("use 0 128 3");
        assertTrue(out.contains("was cancelled: FAIL") && out.contains("sound classictowers:golem_awaken=1")
                && out.contains("particle minecraft:enchant"), out);
        assertTrue(g.isAwake());
        assertSame(play.game.player, g.m_5448_());
        assertEquals("bossbar \"Tower Guardian\" RED 100%", bar(play, "Tower Guardian"));
        // The charge sound is heard within 59 ticks, but the fireball only appears on the 60th
        // tick, so the count goes from 0 to 1.
        assertTrue(play.run("tick 59").contains("golem_charge=1"));
        assertEquals(0, all(play, LargeFireball.class).size());
        play.run("tick 1");
        assertEquals(1, all(play, LargeFireball.class).size());
        play.run("tick 65");
        // After 65 more ticks the player is down from 20 to 16.5 health.
        assertEquals(16.5F, play.game.player.m_21223_(), 1e-4);
    }

    @Test
    void breakHitAndMissingChestWakeButFarPlayersDoNot(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, NO_BEAM);
        // Three wake paths on fresh spawns in one level: breaking the chest at y 128, one point of
        // damage, and the chest position replaced through m_7731_ followed by a player coming
        // close.
        play.run("/classictowers spawn", "break 0 128 3");
        assertTrue(guardian(play).isAwake());
        play.run("/classictowers spawn", "hurt tower_guardian 1");
        assertTrue(guardian(play).isAwake());
        play.run("/classictowers spawn");
        TowerGuardian g = guardian(play);
        play.game.level.m_7731_(new BlockPos(0, 128, 3), Blocks.f_50016_.m_49966_(), 3);
        // At z 300 the player leaves it asleep for 30 ticks; at y 110 above the base it wakes
        // within 10 ticks.
        play.run("tp 0.5 64 300", "tick 30");
        assertFalse(g.isAwake());
        play.run("tp 0.5 110 0.5", "tick 10");
        assertTrue(g.isAwake());
        assertSame(play.game.player, g.m_5448_());
    }

    @Test
    void overdriveStartsAtHalfHealthAndShortensTheFireballCycle(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, NO_BEAM);
        play.run("/classictowers spawn", "use -1 128 3");
        TowerGuardian g = guardian(play);
        // 101 health stays normal and 100 enters overdrive, so the threshold is half of the 200
        // maximum, inclusive; going back to 101 leaves overdrive and turns the bar from PURPLE
        // back to RED.
        g.m_21153_(101);
        play.run("tick 1");
        assertFalse(g.isOverdrive());
        g.m_21153_(100);
        assertTrue(play.run("tick 1").contains("respawn_anchor.charge"));
        assertTrue(g.isOverdrive());
        assertTrue(bar(play, "Tower Guardian").contains(" PURPLE "));
        g.m_21153_(101);
        play.run("tick 1");
        assertFalse(g.isOverdrive());
        assertTrue(bar(play, "Tower Guardian").contains(" RED "));
        g.m_21153_(50);
        // At 50 health, 100 ticks bring three charge sounds, where the first test needed 59 ticks
        // for one.
        assertTrue(play.run("tick 100").contains("golem_charge=3"));
    }

    @Test
    void guardianWithoutTargetForNinetyTicksGoesDormantAtFullHealth(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, NO_BEAM);
        // The hit leaves 170 of 200 health, the player leaves for z 300 and the session restarts;
        // it stays awake through 89 ticks, and the 90th tick puts it to sleep with health back at
        // 200.
        play.run("/classictowers spawn", "use -1 128 3", "hurt tower_guardian 30", "tp 0.5 64 300", "restart", "tick 89");
        TowerGuardian g = guardian(play);
        assertTrue(g.isAwake());
        assertEquals(170F, g.m_21223_());
        play.run("tick 1");
        assertFalse(g.isAwake());
        assertEquals(200F, g.m_21223_());
        assertNull(g.m_5448_());
        // rule: a creative player nearby is no new target
        play.run("use -1 128 3", "gamemode creative", "tp 3.5 127 -0.5");
        // Woken again with only a creative player near, it still goes dormant after 90 ticks.
        g.m_6710_(null);
        play.run("tick 90");
        assertFalse(g.isAwake());
        assertNull(g.m_5448_());
    }

    @Test
    void coreBeamChargesThenHitsThePlayer(@TempDir Path dir) throws Exception {
        // With a 3 second cooldown and 20 charge ticks, 400 ticks cover a charge and a shot; the
        // beam's 5 damage takes the player from 20 to 15.
        Play play = new Play(dir, "[guardian]\ncoreBeamChancePercent = 100\ncoreBeamDamage = 5.0\ncoreBeamCooldownSeconds = 3\n"
                + "coreBeamChargeTicks = 20\nrunicGuardianChancePercent = 0\n");
        String out = play.run("/classictowers spawn", "use -1 128 3", "tick 400");
        assertTrue(guardian(play).hasCoreBeam());
        assertTrue(out.contains("sound classictowers:core_beam_charge=1") && out.contains("warden.sonic_boom=1"), out);
        assertEquals(15F, play.game.player.m_21223_());
    }

    @Test
    void beamHitsAlongItsLineUpToTheFirstBlock(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, "[guardian]\ncoreBeamChancePercent = 100\ncoreBeamDamage = 5.0\nrunicGuardianChancePercent = 0\n");
        play.run("/classictowers spawn");
        TowerGuardian g = guardian(play);
        // Health is never reset, so each expected value is a running total: case 0 on the aim line
        // is hit (20 to 15), case 1 at 1.4 off stays 15, case 2 at 0.8 off is hit again (15 to
        // 10), and case 3 is back on the line but the block placed at (2, 129, -1) keeps it at 10.
        double[][] cases = {{0.0, 15}, {1.4, 15}, {0.8, 10}, {0.0, 10}};
        for (int i = 0; i < cases.length; i++) {
            if (i == 3) {
                play.game.level.m_7731_(new BlockPos(2, 129, -1), Blocks.f_50069_.m_49966_(), 3);
            }
            play.run("tp 5.5 127 " + (-0.5 + cases[i][0]));
            // The saved tag is edited and loaded back so the guardian is awake with one charge
            // tick left, aimed at the player's starting point and showing no beam yet, which makes
            // the shot land on the next tick.
            CompoundTag tag = g.m_20240_(new CompoundTag());
            tag.m_128379_("Awake", true);
            tag.m_128405_("CoreBeamChargeTicks", 1);
            tag.m_128347_("CoreBeamAimX", 5.5);
            tag.m_128347_("CoreBeamAimY", 127.9);
            tag.m_128347_("CoreBeamAimZ", -0.5);
            tag.m_128405_("CoreBeamDisplayTicks", 0);
            g.m_7378_(tag);
            play.game.player.m_20256_(new Vec3(0, 0, 0));
            g.m_6034_(-0.5, 127, -0.5);
            g.m_6710_(play.game.player);
            play.run("tick 1");
            assertEquals(cases[i][1], play.game.player.m_21223_(), 1e-4, "case " + i);
        }
    }

    @Test
    void hostileMobsCannotTargetGuardiansButStillThePlayer(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, NO_BEAM);
        String out = play.run("/classictowers spawn", "tp 3.5 127 -0.5", "summon zombie 2.5 127 -3.5",
                "target zombie tower_guardian", "target zombie player");
        assertTrue(out.contains("zombie targets nothing\n") && out.contains("zombie targets minecraft:player\n"), out);
    }

    @Test
    void deathDropsRewardsAndSchedulesCollapseOnlyForSurfaceTowers(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, NO_BEAM);
        // A surface guardian's death broadcasts and starts the collapse sound; the 13 stacks are
        // six single diamonds, six single redstone and one clay stack of 8 to 11.
        String out = play.run("/classictowers spawn", "tp 3.5 127 -0.5", "hurt tower_guardian 1000");
        assertTrue(out.contains("[broadcast] The Tower Guardian has fallen!") && out.contains("sound classictowers:tower_break_start=1"), out);
        List<String> items = all(play, ItemEntity.class).stream().map(Object::toString).toList();
        assertEquals(13, items.size(), items.toString());
        assertEquals(6, items.stream().filter("item minecraft:diamond x1"::equals).count());
        assertEquals(6, items.stream().filter("item minecraft:redstone x1"::equals).count());
        assertTrue(items.stream().anyMatch(s -> s.matches("item minecraft:clay x([89]|1[01])")), items.toString());
        assertTrue(play.run("use -1 128 3").contains("the chest opens"));
        // An underground tower's guardian dies with neither broadcast nor collapse sound.
        out = play.run("tp 0.5 64 30", "/classictowers spawn_underground", "hurt tower_guardian 1000");
        assertFalse(out.contains("[broadcast]") || out.contains("tower_break_start"), out);
    }

    @Test
    void runicGuardianFollowsTowerTypeAndPulsesAndSteps(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, "[guardian]\ncoreBeamChancePercent = 100\nrunicGuardianChancePercent = 100\n");
        // A sandstone tower at 100 percent runic chance holds a RunicGuardian; one hit wakes it,
        // and it reports no core beam even though the beam chance is also 100.
        play.run("/classictowers spawn sandstone", "tp -0.5 115 3.5", "hurt runic_guardian 1");
        RunicGuardian r = all(play, RunicGuardian.class).get(0);
        assertTrue(r.isAwake() && !r.hasCoreBeam() && r.m_5446_().getString().equals("Runic Guardian"));
        assertEquals(165F, r.m_21233_());
        // Within 56 ticks it casts a pulse costing the player 5 health; after the player moves
        // away, the next 56 ticks bring a teleport that ends with m_20280_ under 25, and no
        // fireball is ever launched.
        assertTrue(play.run("tick 56").contains("evoker.cast_spell=1"));
        assertEquals(15F, play.game.player.m_21223_());
        assertTrue(play.run("tp 0.5 64 0.5", "tick 56").contains("enderman.teleport=1"));
        assertTrue(r.m_20280_(play.game.player) < 25 && all(play, LargeFireball.class).isEmpty());
        play.run("hurt runic_guardian 1000");
        assertEquals(3, all(play, ItemEntity.class).size());
        // In a dreadspire the runic guardian wakes to a near player, but its bar text ends in
        // hidden, and its death drops nothing and broadcasts nothing.
        Play spire = new Play(dir.resolve("spire"), NO_BEAM);
        spire.run("/classictowers spawn_dreadspire", "tick 600", "tp 0.5 90 0.5", "tick 25");
        assertTrue(all(spire, RunicGuardian.class).get(0).isAwake());
        assertTrue(bar(spire, "Runic Guardian").endsWith(" hidden"));
        String out = spire.run("hurt runic_guardian 1000");
        assertTrue(all(spire, ItemEntity.class).isEmpty() && !out.contains("[broadcast]"), out);
    }

    @Test
    void stateSurvivesRestartAndUnmarkedSavesLoadDormant(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, "[guardian]\ncoreBeamChancePercent = 100\nrunicGuardianChancePercent = 0\n");
        // 120 damage takes 200 down to 80, under half, so the saved state is awake, in overdrive
        // and carrying the beam; the tag after restart must equal the tag before it.
        play.run("/classictowers spawn", "use -1 128 3", "hurt tower_guardian 120", "tick 7");
        CompoundTag before = guardian(play).m_20240_(new CompoundTag());
        play.run("restart");
        TowerGuardian g = guardian(play);
        assertEquals(before, g.m_20240_(new CompoundTag()));
        assertTrue(g.isAwake() && g.isOverdrive() && g.hasCoreBeam());
        // The chest at y 128 still cancels with FAIL, since the guardian is already awake.
        assertTrue(play.run("use 0 128 3").contains("cancelled: FAIL"));
        // A tag with Awake, Overdrive and Health but none of the other saved keys loads as
        // dormant, out of overdrive and at full health, while TowerBase alone still places its
        // chest at (0, 128, 3).
        CompoundTag legacy = new CompoundTag();
        legacy.m_128356_("TowerBase", before.m_128454_("TowerBase"));
        legacy.m_128405_("TowerHeight", 65);
        legacy.m_128379_("Awake", true);
        legacy.m_128379_("Overdrive", true);
        legacy.m_128347_("Health", 80);
        g.m_7378_(legacy);
        assertTrue(!g.isAwake() && !g.isOverdrive() && g.m_21223_() == g.m_21233_());
        assertTrue(g.isGuardianChest(new BlockPos(0, 128, 3)));
        // Even the beam-carrying tag of the plain guardian leaves a fresh runic guardian without
        // the beam.
        Entity runic = ModEntities.RUNIC_GUARDIAN.get().m_20615_(play.game.level);
        runic.m_20258_(before);
        assertFalse(((RunicGuardian) runic).hasCoreBeam());
    }
}
