/*
 * Checks the shipped resources against the code. Every translation key with a known prefix found
 * in the main sources, plus one key per Dreadspire mutation, must have an English line. Every
 * default loot table for tiers 1 to 12, in three kinds, must exist and be a chest table.
 */
package dev.ahmet.classictowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ahmet.classictowers.tower.DreadspireMutation;

import example.Play;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesTest {
    @Test
    void everyKeyHasEnglishAndEveryDefaultLootTableResolves(@TempDir Path world) throws Exception {
        // The Play is only built, never used; the config lookups further down run after it.
        new Play(world, null);
        JsonObject lang = json("assets/classictowers/lang/en_us.json");
        java.util.Set<String> keys = new java.util.TreeSet<>();
        // Matches quoted keys such as "commands.classictowers.x", but the last character must be a
        // letter or underscore, so a quoted prefix ending in a dot is not taken as a key.
        Pattern key = Pattern.compile("\"((?:commands|message|entity|dreadspire)\\.classictowers\\.[a-z_.]*[a-z_])\"");
        // The path is relative to the working directory, so the test must run from the project
        // root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                Matcher matcher = key.matcher(Files.readString(file));
                while (matcher.find()) {
                    keys.add(matcher.group(1));
                }
            }
        }
        for (DreadspireMutation mutation : DreadspireMutation.values()) {
            keys.add("dreadspire.classictowers.mutation." + mutation.id());
            // A mutation's display name must not begin with its raw key prefix.
            assertFalse(mutation.displayName().getString().startsWith("dreadspire."), mutation.id());
        }
        for (String used : keys) {
            assertNotNull(lang.get(used), "no English line for " + used);
        }
        List<ResourceLocation> tables = new ArrayList<>();
        // Three tables per tier over tiers 1 to 12, 36 lookups in all, each read from
        // data/NS/loot_tables.
        for (int tier = 1; tier <= 12; tier++) {
            tables.add(ClassicTowersConfig.lootTable(tier));
            tables.add(ClassicTowersConfig.dreadspireLootTable(tier));
            tables.add(ClassicTowersConfig.chaoticTowerLootTable(tier));
        }
        for (ResourceLocation table : tables) {
            assertEquals("minecraft:chest", json("data/" + table.m_135827_() + "/loot_tables/" + table.m_135815_() + ".json")
                    .get("type").getAsString(), table.toString());
        }
    }

    private static JsonObject json(String path) throws Exception {
        try (InputStream in = ResourcesTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, "missing " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
