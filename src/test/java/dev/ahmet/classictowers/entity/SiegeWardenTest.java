/*
 * Exercises the siege warden in a bare arena: a warden is summoned, given a dreadspire base, a
 * mutation and a third argument of 3, then woken at the player. Tests steer it by saving its tag,
 * overwriting chosen cooldown, charge and aim keys, and loading it back. They then advance one
 * tick at a time, moving the player to a set distance from it along z. The sounds printed by each
 * tick show which cast ran and in what order.
 */
package dev.ahmet.classictowers.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ahmet.classictowers.tower.DreadspireMutation;
import example.Play;
import java.nio.file.Path;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiegeWardenTest {
    /**
     * Shared by every helper: arena fills p and w, and set, save and step all act on them, so
     * arena must run first in each test.
     */
    @TempDir Path dir;
    Play p;
    SiegeWarden w;

    private void arena(DreadspireMutation mutation) throws Exception {
        p = new Play(dir, "[guardian]\nterrainDamage = false\n");
        p.run("summon siege_warden 0.5 64 10.5");
        w = (SiegeWarden) p.game.level.allEntities().stream().filter(e -> e instanceof SiegeWarden).findFirst().orElseThrow();
        w.configure(new BlockPos(0, 63, 0), mutation, 3);
        w.wakeUp(p.game.player);
    }

    /**
     * Takes key and value pairs; a Double is written as a double and any other value is cast to
     * Integer, so a wrong type fails with ClassCastException. Keys not named keep their values
     * because the edit starts from a full save.
     */
    private void set(Object... kv) {
        CompoundTag t = save();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Double d) t.m_128347_((String) kv[i], d); else t.m_128405_((String) kv[i], (Integer) kv[i + 1]);
        }
        w.m_7378_(t);
    }

    private CompoundTag save() {
        CompoundTag t = new CompoundTag();
        w.m_7380_(t);
        return t;
    }

    /**
     * Refills the player to 20 health first, so health checks after a step reflect that tick
     * alone; Locale.ROOT keeps the decimal separator a dot in the tp command.
     */
    private String step(double distance) {
        p.game.player.m_21153_(20);
        return p.run(String.format(Locale.ROOT, "tp %.2f 64 %.2f", w.m_20185_(), w.m_20189_() - distance), "tick 1");
    }

    private static void inOrder(String s, String... keys) {
        int at = 0;
        // Each key is searched from the position where the previous key was found, so the keys
        // must turn up in the order given.
        for (String k : keys) assertTrue((at = s.indexOf(k, at)) >= 0, k);
    }

    @Test // job: its own casts in turn, the beam and sonic pulse once at half health
    void castsRunInTurn() throws Exception {
        arena(DreadspireMutation.NECROTIC);
        StringBuilder out = new StringBuilder();
        for (int t = 0; t < 400; t++) {
            // At tick 280 health falls to 40 percent of the maximum, below half, which brings in
            // the beam and the sonic pulse for the rest of the run.
            if (t == 280) w.m_21153_(w.m_21233_() * 0.4F);
            out.append(step(10));
        }
        String s = out.toString();
        inOrder(s, "evoker.cast_spell", "generic.explode", "enderman.teleport", "anchor.charge", "anchor.deplete",
                "generic.explode", "core_beam_charge", "warden.sonic_boom", "warden.sonic_boom");
        // From the anchor charge to the next explosion no fireball charge sound appears, since the
        // fireball waits while a cast runs.
        int charge = s.indexOf("anchor.charge");
        assertFalse(s.substring(charge, s.indexOf("generic.explode", charge)).contains("golem_charge"));
    }

    @Test // job: a dormant warden drops its casts, cooldowns kept
    void dormantDropsCasts() throws Exception {
        arena(DreadspireMutation.NECROTIC);
        set("CoreCollapseCharge", 20, "RunePulseCooldown", 60);
        // With a collapse charge running the cast state reads 1; after the player takes 100 damage
        // and 100 ticks pass, the warden is dormant, its cast state and charge are 0, and the
        // pulse cooldown keeps its 60.
        p.run("tick 1");
        assertEquals(1, w.getSiegeCastState());
        p.game.player.m_6469_(p.game.level.m_269111_().m_269425_(), 100);
        p.run("tick 100");
        assertFalse(w.isAwake());
        assertEquals(0, w.getSiegeCastState());
        assertEquals(0, save().m_128451_("CoreCollapseCharge"));
        assertEquals(60, save().m_128451_("RunePulseCooldown"));
    }

    @Test // job: state survives restart
    void stateSurvivesRestart() throws Exception {
        arena(DreadspireMutation.SCULKBOUND);
        w.m_21153_(100);
        set("CoreCollapseCharge", 20, "SiegeAttackCooldown", 7, "PhaseStepCooldown", 9, "SeekerBeamCooldown", -3);
        // SeekerBeamCooldown at -3 and the seeker charge and aim set next start a beam toward
        // (0.5, 65.6, 0.5), where the player is then placed, so the path has points when the tag
        // is saved.
        p.run("tick 1");
        set("SeekerBeamCharge", 1, "SeekerAimX", 0.5, "SeekerAimY", 65.6, "SeekerAimZ", 0.5);
        p.run("tp 0.5 64 0.5", "tick 1");
        CompoundTag before = save();
        assertTrue(w.getSeekerBeamPointCount() > 0);
        p.run("restart");
        // The warden is looked up again after restart; its saved tag must match, and the base and
        // mutation keep what configure wrote, SCULKBOUND reading as 5.
        w = (SiegeWarden) p.game.level.allEntities().stream().filter(e -> e instanceof SiegeWarden).findFirst().orElseThrow();
        assertEquals(before, save());
        assertEquals(new BlockPos(0, 63, 0).m_121878_(), save().m_128454_("DreadspireBase"));
        assertEquals(5, save().m_128451_("DreadspireMutation"));
        assertEquals(2, w.getSeekerBeamPhase());
        assertEquals(19, save().m_128451_("CoreCollapseCharge"));
    }

    @Test // rule: cast order, and the fireball waits while a cast runs
    void castOrder() throws Exception {
        arena(DreadspireMutation.SCULKBOUND);
        set("CoreCollapseCooldown", 1, "SeekerBeamCooldown", 1, "RunePulseCooldown", 1, "PhaseStepCooldown", 1, "SiegeAttackCooldown", 1);
        // With every cooldown at 1, the core collapse starts first; clearing it and pushing its
        // cooldown to 500 lets the seeker beam start, and clearing that lets the rune pulse run,
        // which sets its cooldown to 85.
        w.m_21153_(400);
        step(10);
        assertEquals(1, w.getSiegeCastState());
        set("CoreCollapseCharge", 0, "CoreCollapseCooldown", 500);
        step(10);
        assertEquals(1, w.getSeekerBeamPhase());
        set("SeekerBeamCharge", 0, "SeekerBeamCooldown", 500);
        step(4);
        assertEquals(85, save().m_128451_("RunePulseCooldown"));
        set("FireballTimer", 19);
        // With FireballTimer at 19, the next step teleports, setting PhaseStepCooldown to 165, and
        // launches one fireball; m_146870_ is called on that fireball before the sonic pulse takes
        // the player from 20 to 14 and sets SiegeAttackCooldown to 115.
        w.m_21153_(900);
        String s = step(10);
        assertTrue(s.contains("enderman.teleport"), s);
        assertEquals(165, save().m_128451_("PhaseStepCooldown"));
        var fireballs = p.game.level.allEntities().stream().filter(e -> e instanceof LargeFireball).toList();
        assertEquals(1, fireballs.size());
        fireballs.get(0).m_146870_();
        s = step(10);
        assertTrue(s.contains("warden.sonic_boom"), s);
        assertEquals(14, p.game.player.m_21223_());
        assertEquals(115, save().m_128451_("SiegeAttackCooldown"));
        set("CoreCollapseCharge", 10, "FireballTimer", 19);
        step(10);
        assertTrue(p.game.level.allEntities().stream().noneMatch(e -> e instanceof LargeFireball));
        assertEquals(19, save().m_128451_("FireballTimer"));
    }

    @Test // rule: the seeker path stops at solid blocks and hits players on it
    void seekerPath() throws Exception {
        arena(DreadspireMutation.NECROTIC);
        w.m_21153_(100);
        set("SeekerBeamCharge", 1, "SeekerAimX", 0.5, "SeekerAimY", 65.6, "SeekerAimZ", 0.5);
        p.run("tick 1");
        assertEquals(5, w.getSeekerBeamPointCount());
        assertEquals(6, p.game.player.m_21223_());
        p.game.player.m_21153_(20);
        // A wall 11 wide and 7 high at z 5 crosses the path; the next beam has fewer points, its
        // last f_82481_ plus the warden's m_20189_ comes to 6.0, the wall face toward the warden,
        // and the player behind it keeps 20 health.
        for (int x = -5; x <= 5; x++) for (int y = 64; y <= 70; y++) p.game.level.m_7731_(new BlockPos(x, y, 5), Blocks.f_50069_.m_49966_(), 3);
        set("SeekerBeamCharge", 1, "SeekerBeamDisplayTicks", 0);
        p.run("tick 1");
        assertTrue(w.getSeekerBeamPointCount() < 5);
        int last = w.getSeekerBeamPointCount();
        assertEquals(6.0, w.getSeekerBeamPoint(last).f_82481_ + w.m_20189_(), 0.05);
        assertEquals(20, p.game.player.m_21223_());
    }
}
