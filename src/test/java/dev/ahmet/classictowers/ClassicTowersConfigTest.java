/*
 * Tests how config text made of sections and key = value lines shapes the mod. Each test builds a
 * Play harness with that text, then checks either the output printed for a command or values read
 * straight from ClassicTowersConfig.
 */
package dev.ahmet.classictowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Play;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassicTowersConfigTest {
    /**
     * Counts the parts found in the text. A limit of -1 keeps trailing empty strings, so a match
     * at the very end still counts: "a,b," split on "," gives three pieces, which means 2.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void spawnerPoolsFromConfigSkipBadEntriesAndFallBackToZombie(@TempDir Path dir) throws Exception {
        Play play = new Play(dir, "[tower]\nfloors = 4\n[spawners.tiers]\n"
                + "tier1 = [\"minecraft:witch=1\", \"i4:ghost=2\", \"minecraft:player=7\"]\ntier2 = [\"i4:none=1\"]\n");
        String out = play.run("/classictowers spawn");
        assertEquals(1, count(out, "Ignoring invalid or unavailable Battle Towers spawner entry: i4:ghost=2\n"), out);
        assertEquals(1, count(out, "spawner entry: minecraft:player=7\n"), out);
        assertEquals(1, count(out, "spawner entry: i4:none=1\n"), out);
        assertEquals(2, count(out, "Spawner tier 2 has no valid entity entries; falling back to minecraft:zombie"), out);
        for (int x : new int[] {2, -3}) {
            assertTrue(play.game.level.m_7702_(new BlockPos(x, 64, 2)).toString().startsWith("spawner entity=minecraft:witch "));
            assertTrue(play.game.level.m_7702_(new BlockPos(x, 71, 2)).toString().startsWith("spawner entity=minecraft:zombie "));
        }
    }

    @Test
    void tiersClampAndInvalidTierListsUseDefaultPool(@TempDir Path dir) throws Exception {
        // Tiers below 1 read as tier 1, and 14 reads as tier 10, whose entry keeps its spaces
        // around =. Tier 2 is unset, and tiers 3 to 6 hold a zero weight, an empty weight, no
        // weight and weight 10001, so each must give DEFAULT_SPAWNER_POOL. Loot table tier 11
        // likewise reads tier 10's mypack:top.
        new Play(dir, "[spawners.tiers]\ntier1 = [\"minecraft:witch=1\"]\ntier10 = [\"minecraft:enderman = 2\"]\n"
                + "tier3 = [\"minecraft:zombie=0\"]\ntier4 = [\"minecraft:zombie=\"]\ntier5 = [\"zombie\"]\n"
                + "tier6 = [\"minecraft:zombie=10001\"]\n[lootTables]\ntier10 = \"mypack:top\"\n");
        assertEquals(List.of("minecraft:witch=1"), ClassicTowersConfig.spawnerPool(0));
        assertEquals(List.of("minecraft:witch=1"), ClassicTowersConfig.spawnerPool(-3));
        assertEquals(List.of("minecraft:enderman = 2"), ClassicTowersConfig.spawnerPool(14));
        List<? extends String> defaults = ClassicTowersConfig.DEFAULT_SPAWNER_POOL.get();
        for (int tier = 2; tier <= 6; tier++) {
            assertEquals(defaults, ClassicTowersConfig.spawnerPool(tier), "tier " + tier);
        }
        assertEquals("classictowers:chests/floor_1", ClassicTowersConfig.lootTable(0).toString());
        assertEquals("mypack:top", ClassicTowersConfig.lootTable(11).toString());
    }
}
