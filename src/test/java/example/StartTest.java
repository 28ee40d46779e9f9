package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void scriptSpawnsATowerAndListsWhatWasBuilt(@TempDir Path world) throws Exception {
        Play play = new Play(world, null);
        String out = play.run("/classictowers spawn", "blocks -9 63 -9 8 139 8", "entities", "fly away", "entities");
        assertTrue(out.contains("[chat] Spawned a Classic Tower."), out);
        assertTrue(out.contains("[blocks] minecraft:spawner 18"), out);
        assertTrue(out.contains("[entity] classictowers:tower_guardian at -0.5 127.0 -0.5"), out);
        assertTrue(out.contains("[game] unknown line: fly away"), out);
        assertEquals(3, out.split("\\[entity] classictowers:tower_guardian", -1).length, "the run goes on after the bad line");
        assertTrue(Files.readString(world.resolve("serverconfig/classictowers-server.toml")).contains("runicGuardianMinFloors = 6"),
                "a missing config file is written with every default");
    }

    @Test
    void configFromTheWorldFolderIsUsedOrCorrected(@TempDir Path world) throws Exception {
        Play five = new Play(world.resolve("five"), "[tower]\nfloors = 5\n");
        assertTrue(five.run("/classictowers spawn", "entities").contains("tower_guardian at -0.5 99.0"), "5 floors: roof at 63 + 35");
        Play corrected = new Play(world.resolve("forty"), "[tower]\nfloors = 40\n[collapse]\nenabled = \"yes\"\n"
                + "[spawners]\ndefaultPool = [\"minecraft:zombie\"]\n");
        assertTrue(corrected.all().contains("tower.floors: 40 is invalid, corrected to 9"), corrected.all());
        assertTrue(corrected.all().contains("collapse.enabled: yes is invalid, corrected to true"), corrected.all());
        assertTrue(corrected.all().contains("spawners.defaultPool"), corrected.all());
        assertTrue(corrected.run("/classictowers spawn", "entities").contains("tower_guardian at -0.5 127.0"));
        assertTrue(Files.readString(world.resolve("forty/serverconfig/classictowers-server.toml")).contains("floors = 9"));
    }
}
