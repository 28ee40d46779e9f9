/*
 * Checks the mod's entity renderers in two ways. The render line prints vertex counts for each
 * render type and texture. draw gathers every vertex position for each render type by passing
 * lambdas as the buffer source and vertex consumer. The tests move guardians and the warden
 * through their states by hurting, ticking or loading tags. They check that texture layers change
 * with those states, that each beam is drawn only in phase 2, that the core beam is centred on its
 * offset, and that the warden is drawn 1.28 times wider than its bare model.
 */
package dev.ahmet.classictowers.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.ahmet.classictowers.entity.ModEntities;
import dev.ahmet.classictowers.entity.SiegeWarden;
import dev.ahmet.classictowers.entity.TowerGuardian;
import example.Play;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientRenderTest {
    /**
     * Both chances set to 100 percent; the fixed render counts below rely on the spawned tower
     * containing these guardians.
     */
    private static final String CONFIG = "[guardian]\ncoreBeamChancePercent = 100\nrunicGuardianChancePercent = 100\n";
    /**
     * A render type prints as its name, a space, then its texture, so this fragment sits between
     * the two.
     */
    private static final String TEX = " classictowers:textures/entity/";
    @TempDir
    Path dir;

    /**
     * Draws at 0.5 through a new dispatcher and keeps only the x, y and z of each vertex, grouped
     * by the render type's text. The test fails if the entity has no renderer.
     */
    private static Map<String, List<Vector3f>> draw(Entity entity) {
        Map<String, List<Vector3f>> out = new TreeMap<>();
        MultiBufferSource buffers = type -> (x, y, z, r, g, b, a, u, v, o, l, nx, ny, nz) ->
                out.computeIfAbsent(type.toString(), k -> new ArrayList<>()).add(new Vector3f(x, y, z));
        assertTrue(new EntityRenderDispatcher().render(entity, 0.5F, new PoseStack(), buffers));
        return out;
    }

    /**
     * limit -1 keeps trailing empty pieces, so a match at the very end is counted too.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void eachTypeRendersThroughItsRegisteredRendererAndTexture() throws Exception {
        Play play = new Play(dir, CONFIG);
        // The spawned tower must give two dormant golem layers, only one of which draws a core.
        // The tower guardian and the summoned warden must use their base textures, and no emissive
        // layer may appear yet.
        String out = play.run("/classictowers spawn", "summon tower_guardian 20.5 64 20.5", "summon siege_warden 0.5 64 -30.5", "render");
        assertEquals(2, count(out, "entity_cutout_no_cull" + TEX + "classic_golem_dormant.png: 168 vertices"), out);
        assertEquals(1, count(out, "eyes" + TEX + "classic_golem_core.png: 168 vertices"), "only the core-beam guardian shows its core");
        assertTrue(out.contains("entity_cutout_no_cull" + TEX + "tower_guardian.png: 600 vertices"), out);
        assertTrue(out.contains("entity_cutout_no_cull" + TEX + "siege_warden.png: 552 vertices"), out);
        assertFalse(out.contains("emissive") || out.contains("no renderer") || out.contains("not shipped"), out);
        // Each mob is hit for 1 and one tick runs before the next render, which must then show the
        // awake golem texture and emissive layers.
        out = play.run("hurt runic_guardian 1", "hurt siege_warden 1", "hurt tower_guardian 1", "tick 1", "render");
        assertTrue(out.contains("entity_cutout_no_cull" + TEX + "classic_golem.png: 168 vertices"), out);
        assertTrue(out.contains("eyes" + TEX + "tower_guardian_emissive.png: 600 vertices"), out);
        assertTrue(out.contains("eyes" + TEX + "siege_warden_emissive.png: 552 vertices"), out);
        // After 80 damage to the runic guardian and a tick, the overdrive layer must be drawn and
        // the tower_guardian_emissive layer must be gone.
        out = play.run("hurt runic_guardian 80", "tick 1", "render");
        assertTrue(out.contains("eyes" + TEX + "tower_guardian_overdrive.png: 600 vertices"), out);
        assertFalse(out.contains("tower_guardian_emissive"), out);
    }

    @Test
    void coreBeamShowsOnlyInPhaseTwoAlongItsOffset() throws Exception {
        Play play = new Play(dir, CONFIG);
        // A hit to the guardian starts the sequence, and the player is moved to z 100.
        play.run("/classictowers spawn", "hurt tower_guardian 1", "tp 0.5 64 100");
        TowerGuardian guardian = (TowerGuardian) play.game.level.allEntities().stream()
                .filter(e -> e.m_6095_() == ModEntities.TOWER_GUARDIAN.get()).findFirst().orElseThrow();
        Map<String, List<Vector3f>> charging = null;
        // Ticks at most 600 times, until phase 2. One draw is kept from the first phase 1 tick; if
        // phase 1 is never seen, charging stays null and the next line fails.
        for (int i = 0; i < 600 && guardian.getCoreBeamPhase() != 2; i++) {
            play.run("tick 1");
            if (charging == null && guardian.getCoreBeamPhase() == 1) {
                charging = draw(guardian);
            }
        }
        assertTrue(charging.containsKey("eyes" + TEX + "classic_golem_core.png"));
        assertNull(charging.get("beacon_beam minecraft:textures/entity/beacon_beam.png"));
        List<Vector3f> beam = draw(guardian).get("beacon_beam minecraft:textures/entity/beacon_beam.png");
        assertNotNull(beam, "phase 2 draws the beam");
        Vec3 offset = guardian.getCoreBeamOffset();
        Vec3 dir = offset.m_82541_();
        double eyeY = guardian.m_20188_() - guardian.m_20186_() - 0.12;
        // The expected centre takes the offset's m_82541_, scales it by 0.48 plus half the
        // offset's m_82553_ rounded up, and adds eyeY on y. A value of 5.2 rounds to 6, which
        // gives a factor of 3.48.
        Vec3 mid = dir.m_82490_(0.48 + Math.ceil(offset.m_82553_()) / 2).m_82520_(0, eyeY, 0);
        Vector3f mean = new Vector3f();
        // Each vertex is divided by the count into a new vector before summing, so the stored
        // vertices stay unchanged and the sum is their mean.
        beam.forEach(v -> mean.add(v.div(beam.size(), new Vector3f())));
        assertEquals(0, mid.m_82557_(new Vec3(mean.x, mean.y, mean.z)), 1.0E-4, "beam centre lies on its offset");
    }

    @Test
    void seekerBeamShowsOnlyInPhaseTwoAndWardenIsScaled() throws Exception {
        Play play = new Play(dir, null);
        SiegeWarden warden = ModEntities.SIEGE_WARDEN.get().m_20615_(play.game.level);
        CompoundTag path = new CompoundTag();
        double[][] points = {{0, 0, 0.7}, {-2, 0, 12}};
        for (int i = 0; i < points.length; i++) {
            path.m_128347_("X" + i, points[i][0]);
            path.m_128347_("Y" + i, points[i][1]);
            path.m_128347_("Z" + i, points[i][2]);
        }
        path.m_128405_("Count", 1);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("SeekerBeamPath", path);
        tag.m_128405_("SeekerBeamCharge", 20);
        // The same tag is loaded both times, so the path stays the same and only the charge and
        // display counters differ between the draws.
        warden.m_7378_(tag);
        assertNull(draw(warden).get("beacon_beam minecraft:textures/entity/beacon_beam.png"), "phase 1 draws no beam");
        tag.m_128405_("SeekerBeamCharge", 0);
        tag.m_128405_("SeekerBeamDisplayTicks", 14);
        warden.m_7378_(tag);
        Map<String, List<Vector3f>> drawn = draw(warden);
        assertNotNull(drawn.get("beacon_beam minecraft:textures/entity/beacon_beam.png"), "phase 2 draws the beam");
        // The bare model is posed with the same warden at f_19797_ plus 0.5 and rendered without
        // the dispatcher, which gives the unscaled reference.
        SiegeWardenModel model = new SiegeWardenModel(SiegeWardenModel.createBodyLayer().bakeRoot());
        model.m_6973_(warden, 0, 0, warden.f_19797_ + 0.5F, 0, 0);
        List<Vector3f> plain = new ArrayList<>();
        model.m_7695_(new PoseStack(), (x, y, z, r, g, b, a, u, v, o, l, nx, ny, nz) -> plain.add(new Vector3f(x, y, z)), 0, 0, 1, 1, 1, 1);
        float drawnWidth = 0;
        float plainWidth = 0;
        // Width is the largest absolute x of any vertex. The drawn width must be 1.28 times the
        // plain width within 0.001: 0.64 drawn against 0.5 plain passes.
        for (Vector3f v : drawn.get("entity_cutout_no_cull" + TEX + "siege_warden.png")) {
            drawnWidth = Math.max(drawnWidth, Math.abs(v.x));
        }
        for (Vector3f v : plain) {
            plainWidth = Math.max(plainWidth, Math.abs(v.x));
        }
        assertEquals(1.28F, drawnWidth / plainWidth, 0.001F);
    }
}
