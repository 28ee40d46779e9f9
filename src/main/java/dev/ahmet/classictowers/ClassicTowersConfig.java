/*
 * Declares every server-side setting as a ForgeConfigSpec value inside one static initializer,
 * grouped into tower, dreadspire, chaoticTower, worldgen, spawners, collapse and guardian
 * sections. Per-tier spawner pools and loot tables are kept in lists filled in tier order. The
 * static lookup methods clamp a tier or zone number into range and index those lists. An empty
 * tier or zone pool falls back to its section's default pool. Two private validators decide which
 * list entries the spec accepts when the file is loaded. SPEC is built last, after every value has
 * been defined, and is registered by the mod entry class.
 */
package dev.ahmet.classictowers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/** Server-side settings for towers, spawners, loot tables, collapse and guardians. */
public final class ClassicTowersConfig {
    /**
     * Assigned only after every define call below has run, so all the value fields exist before
     * the spec is registered.
     */
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue FLOORS;
    public static final ForgeConfigSpec.BooleanValue NATURAL_GENERATION_ENABLED;
    public static final ForgeConfigSpec.IntValue NATURAL_GENERATION_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue UNDERGROUND_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue NATURAL_MIN_FLOORS;
    public static final ForgeConfigSpec.IntValue NATURAL_MAX_FLOORS;
    public static final ForgeConfigSpec.IntValue MIN_ORIGIN_DISTANCE;
    public static final ForgeConfigSpec.IntValue MAX_TERRAIN_DIFFERENCE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BIOME_ALLOW_LIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BIOME_DENY_LIST;
    public static final ForgeConfigSpec.BooleanValue DREADSPIRE_GENERATION_ENABLED;
    public static final ForgeConfigSpec.IntValue DREADSPIRE_GENERATION_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue DREADSPIRE_MIN_ORIGIN_DISTANCE;
    public static final ForgeConfigSpec.IntValue DREADSPIRE_CITADEL_WEIGHT;
    public static final ForgeConfigSpec.IntValue DREADSPIRE_SPIRAL_WEIGHT;
    public static final ForgeConfigSpec.IntValue DREADSPIRE_GIGA_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DREADSPIRE_DEFAULT_SPAWNER_POOL;
    /**
     * Element i holds tier i+1, because the static block appends tiers in ascending order;
     * dreadspireSpawnerPool relies on that ordering.
     */
    public static final List<ForgeConfigSpec.ConfigValue<List<? extends String>>> DREADSPIRE_SPAWNER_TIER_POOLS = new ArrayList<>();
    /**
     * Twelve entries, one more tier than the classic loot list, which is why dreadspireLootTable
     * clamps to 12 rather than 10.
     */
    public static final List<ForgeConfigSpec.ConfigValue<String>> DREADSPIRE_LOOT_TABLES = new ArrayList<>();
    public static final ForgeConfigSpec.BooleanValue CHAOTIC_TOWER_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CHAOTIC_TOWER_DEFAULT_SPAWNER_POOL;
    /**
     * Four zone pools, appended in order, so element i is zone i+1.
     */
    public static final List<ForgeConfigSpec.ConfigValue<List<? extends String>>> CHAOTIC_TOWER_SPAWNER_ZONE_POOLS = new ArrayList<>();
    public static final List<ForgeConfigSpec.ConfigValue<String>> CHAOTIC_TOWER_LOOT_TABLES = new ArrayList<>();
    public static final ForgeConfigSpec.IntValue COLLAPSE_DELAY_TICKS;
    public static final ForgeConfigSpec.IntValue COLLAPSE_BURST_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue COLLAPSE_EXPLOSION_POWER;
    public static final ForgeConfigSpec.BooleanValue COLLAPSE_CLEANUP_SPAWNERS;
    public static final ForgeConfigSpec.BooleanValue COLLAPSE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue GUARDIAN_TERRAIN_DAMAGE;
    public static final ForgeConfigSpec.IntValue GUARDIAN_CORE_BEAM_CHANCE_PERCENT;
    public static final ForgeConfigSpec.DoubleValue GUARDIAN_CORE_BEAM_DAMAGE;
    public static final ForgeConfigSpec.IntValue GUARDIAN_CORE_BEAM_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue GUARDIAN_CORE_BEAM_CHARGE_TICKS;
    public static final ForgeConfigSpec.IntValue GUARDIAN_CORE_BEAM_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue RUNIC_GUARDIAN_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue RUNIC_GUARDIAN_MIN_FLOORS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DEFAULT_SPAWNER_POOL;
    /**
     * Ten classic tier pools; spawnerPool maps tier t to element t-1.
     */
    public static final List<ForgeConfigSpec.ConfigValue<List<? extends String>>> SPAWNER_TIER_POOLS = new ArrayList<>();
    public static final List<ForgeConfigSpec.ConfigValue<String>> LOOT_TABLES = new ArrayList<>();

    static {
        // Each push adds one level to the config path and each pop removes it, so keys become
        // paths such as dreadspire.spawners.tiers.tier3. Every push needs a matching pop, or later
        // sections would nest under the wrong parent.
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("tower");
        // Values outside 4 to 12 are rejected by the range check; the default is 9 floors.
        FLOORS = builder.comment("Number of combat floors in command-spawned prototype towers.")
            .defineInRange("floors", 9, 4, 12);
        builder.pop();

        builder.push("dreadspire");
        DREADSPIRE_GENERATION_ENABLED = builder.comment("Allow Dreadspire raid structures to generate naturally.")
            .define("enabled", true);
        DREADSPIRE_GENERATION_CHANCE_PERCENT = builder
            .comment("Percent chance that a valid Dreadspire structure candidate generates.")
            .defineInRange("candidateChancePercent", 100, 0, 100);
        DREADSPIRE_MIN_ORIGIN_DISTANCE = builder
            .comment("Minimum horizontal distance in blocks from world origin for natural Dreadspires.")
            .defineInRange("minOriginDistance", 1500, 0, 30_000_000);
        DREADSPIRE_CITADEL_WEIGHT = builder.comment("Natural-generation weight of the Citadel layout.")
            .defineInRange("citadelWeight", 5, 0, 1_000);
        DREADSPIRE_SPIRAL_WEIGHT = builder.comment("Natural-generation weight of the single-body Spiral layout.")
            .defineInRange("spiralWeight", 3, 0, 1_000);
        DREADSPIRE_GIGA_WEIGHT = builder.comment("Natural-generation weight of the five-body Giga Tower layout.")
            .defineInRange("gigaWeight", 1, 0, 1_000);
        builder.push("spawners");
        DREADSPIRE_DEFAULT_SPAWNER_POOL = builder.comment(
                "Fallback weighted entity pool for Dreadspire spawners.",
                "Modded entity IDs are accepted without making those mods dependencies.")
            .defineList("defaultPool", List.of(
                "minecraft:skeleton=3",
                "minecraft:zombie=3",
                "minecraft:cave_spider=2",
                "minecraft:witch=1"), ClassicTowersConfig::isSpawnerEntry);
        builder.push("tiers");
        // defineListAllowEmpty is used so an empty tier list is valid and means "fall back to the
        // default pool" in dreadspireSpawnerPool.
        for (int tier = 1; tier <= 10; tier++) {
            DREADSPIRE_SPAWNER_TIER_POOLS.add(builder
                .comment("Optional Dreadspire mob pool for tier " + tier + ". Empty uses dreadspire.spawners.defaultPool.")
                .defineListAllowEmpty("tier" + tier, List.of(), ClassicTowersConfig::isSpawnerEntry));
        }
        // Two pops: the first closes tiers and the second closes spawners, which returns the
        // builder to dreadspire before lootTables is pushed.
        builder.pop();
        builder.pop();
        builder.push("lootTables");
        for (int tier = 1; tier <= 12; tier++) {
            DREADSPIRE_LOOT_TABLES.add(builder
                .comment("Loot table used by Dreadspire tier " + tier + " double chests.")
                .define("tier" + tier, "classictowers:chests/dreadspire/floor_" + tier,
                    value -> value instanceof String id && ResourceLocation.m_135820_(id) != null));
        }
        builder.pop();
        // Closes the dreadspire section itself.
        builder.pop();

        builder.push("chaoticTower");
        CHAOTIC_TOWER_ENABLED = builder.comment(
                "Allow operators to construct the command-only Chaotic Tower prototype.",
                "This does not enable natural generation.")
            .define("enabled", false);
        builder.push("spawners");
        CHAOTIC_TOWER_DEFAULT_SPAWNER_POOL = builder.comment(
                "Fallback weighted entity pool for the endgame Chaotic Tower prototype.",
                "The four zone pools may reference entities supplied by a modpack without creating hard dependencies.")
            .defineList("defaultPool", List.of(
                "minecraft:wither_skeleton=3",
                "minecraft:vindicator=3",
                "minecraft:witch=2",
                "minecraft:enderman=2"), ClassicTowersConfig::isSpawnerEntry);
        builder.push("zones");
        for (int zone = 1; zone <= 4; zone++) {
            CHAOTIC_TOWER_SPAWNER_ZONE_POOLS.add(builder
                .comment("Optional weighted Chaotic Tower mob pool for zone " + zone + ". Empty uses chaoticTower.spawners.defaultPool.")
                .defineListAllowEmpty("zone" + zone, List.of(), ClassicTowersConfig::isSpawnerEntry));
        }
        builder.pop();
        builder.pop();
        builder.push("lootTables");
        for (int tier = 1; tier <= 5; tier++) {
            // Tiers 1 to 4 map to checkpoint tables and tier 5 to the core table; for example,
            // tier 3 defaults to classictowers:chests/chaotic/checkpoint_3, and tier 5 defaults to
            // classictowers:chests/chaotic/core.
            final String suffix = tier == 5 ? "core" : "checkpoint_" + tier;
            CHAOTIC_TOWER_LOOT_TABLES.add(builder
                .comment("Loot table used by Chaotic Tower reward tier " + tier + ".")
                .define("tier" + tier, "classictowers:chests/chaotic/" + suffix,
                    value -> value instanceof String id && ResourceLocation.m_135820_(id) != null));
        }
        builder.pop();
        builder.pop();

        builder.push("worldgen");
        NATURAL_GENERATION_ENABLED = builder
            .comment("Allow Battle Towers to generate naturally.")
            .define("enabled", true);
        NATURAL_GENERATION_CHANCE_PERCENT = builder
            .comment("Percent chance that a valid random-spread candidate actually generates a tower.",
                "The structure-set spacing is 13 chunks; lower this value to make towers rarer.")
            .defineInRange("candidateChancePercent", 100, 0, 100);
        UNDERGROUND_CHANCE_PERCENT = builder
            .comment("Percent chance for a natural tower to use the underground variant.")
            .defineInRange("undergroundChancePercent", 15, 0, 100);
        NATURAL_MIN_FLOORS = builder
            .comment("Minimum number of floors in naturally generated towers.")
            .defineInRange("minFloors", 4, 2, 12);
        NATURAL_MAX_FLOORS = builder
            .comment("Maximum number of floors in naturally generated towers.")
            .defineInRange("maxFloors", 10, 2, 12);
        MIN_ORIGIN_DISTANCE = builder
            .comment("Minimum horizontal distance in blocks from world origin.")
            .defineInRange("minOriginDistance", 96, 0, 4096);
        MAX_TERRAIN_DIFFERENCE = builder
            .comment("Maximum sampled surface-height difference allowed under a tower.")
            .defineInRange("maxTerrainDifference", 22, 0, 128);
        BIOME_ALLOW_LIST = builder
            .comment("Optional exact biome IDs allowed to generate towers. Empty means every biome in the structure biome tag.",
                "Example: [\"minecraft:plains\", \"minecraft:forest\"]")
            .defineListAllowEmpty("biomeAllowList", List.of(), ClassicTowersConfig::isResourceLocation);
        BIOME_DENY_LIST = builder
            .comment("Exact biome IDs that may never generate towers. Deny entries take priority over the allow list.")
            .defineListAllowEmpty("biomeDenyList", List.of(), ClassicTowersConfig::isResourceLocation);
        builder.pop();

        // The classic spawner and loot-table sections sit at the top level, so their paths begin
        // spawners. and lootTables. with no section prefix.
        builder.push("spawners");
        DEFAULT_SPAWNER_POOL = builder
            .comment("Fallback weighted entity pool used by every tower spawner.",
                "Format: \"namespace:entity_id=weight\". Example: \"minecraft:zombie=4\".",
                "Entity IDs from other installed mods are supported without adding a dependency.")
            .defineList("defaultPool", List.of("minecraft:skeleton=3", "minecraft:zombie=4", "minecraft:cave_spider=3"),
                ClassicTowersConfig::isSpawnerEntry);
        builder.push("tiers");
        for (int tier = 1; tier <= 10; tier++) {
            SPAWNER_TIER_POOLS.add(builder
                .comment("Optional weighted pool for difficulty tier " + tier + ". Leave empty to use spawners.defaultPool.")
                .defineListAllowEmpty("tier" + tier, List.of(), ClassicTowersConfig::isSpawnerEntry));
        }
        builder.pop();
        // The first pop closes tiers and the second closes spawners, so lootTables below is a
        // top-level section.
        builder.pop();
        builder.push("lootTables");
        for (int tier = 1; tier <= 10; tier++) {
            LOOT_TABLES.add(builder
                .comment("Loot table used by tier " + tier + " tower chests.",
                    "May point to a table supplied by Minecraft, another mod, KubeJS or a datapack.")
                .define("tier" + tier, "classictowers:chests/floor_" + tier,
                    value -> value instanceof String id && ResourceLocation.m_135820_(id) != null));
        }
        builder.pop();

        builder.push("collapse");
        COLLAPSE_ENABLED = builder.comment("Collapse a tower after its guardian dies.")
            .define("enabled", true);
        // The default 300 ticks is a 15-second grace period; the maximum of 2400 is two minutes.
        COLLAPSE_DELAY_TICKS = builder.comment("Grace period before collapse starts. 20 ticks = 1 second.")
            .defineInRange("delayTicks", 300, 0, 2400);
        // With the default of 100 ticks, consecutive bursts are 5 seconds apart; the lower bound
        // of 20 keeps bursts at least one second apart.
        COLLAPSE_BURST_INTERVAL_TICKS = builder
            .comment("Delay between the six descending collapse bursts. 20 ticks = 1 second.")
            .defineInRange("burstIntervalTicks", 100, 20, 1200);
        COLLAPSE_EXPLOSION_POWER = builder.comment("Explosion strength of each classic collapse burst.")
            .defineInRange("explosionPower", 10.0D, 0.0D, 20.0D);
        COLLAPSE_CLEANUP_SPAWNERS = builder.comment("Remove remaining spawners in the tower after the collapse finishes.")
            .define("cleanupSpawners", false);
        builder.pop();

        builder.push("guardian");
        GUARDIAN_TERRAIN_DAMAGE = builder
            .comment("Allow the Guardian's rage landing to damage terrain.")
            .define("terrainDamage", true);
        GUARDIAN_CORE_BEAM_CHANCE_PERCENT = builder
            .comment("Percent of classic Tower Guardians that receive the telegraphed Core Beam attack.")
            .defineInRange("coreBeamChancePercent", 30, 0, 100);
        GUARDIAN_CORE_BEAM_DAMAGE = builder
            .comment("Damage dealt to players caught in a Tower Guardian Core Beam.")
            .defineInRange("coreBeamDamage", 28.0D, 0.0D, 200.0D);
        GUARDIAN_CORE_BEAM_COOLDOWN_SECONDS = builder
            .comment("Minimum time between Core Beam attacks. The Guardian adds a small random delay.")
            .defineInRange("coreBeamCooldownSeconds", 12, 3, 120);
        GUARDIAN_CORE_BEAM_CHARGE_TICKS = builder
            .comment("Core Beam warning and aim-lock duration. 20 ticks = 1 second.")
            .defineInRange("coreBeamChargeTicks", 60, 20, 200);
        GUARDIAN_CORE_BEAM_DURATION_TICKS = builder
            .comment("How long the fired beacon beam remains visible. Damage is applied only once.")
            .defineInRange("coreBeamDurationTicks", 20, 4, 100);
        RUNIC_GUARDIAN_CHANCE_PERCENT = builder
            .comment("Percent of eligible classic towers that contain a Runic Guardian miniboss.")
            .defineInRange("runicGuardianChancePercent", 25, 0, 100);
        RUNIC_GUARDIAN_MIN_FLOORS = builder
            .comment("Minimum tower floor count required for a Runic Guardian miniboss.")
            .defineInRange("runicGuardianMinFloors", 6, 3, 12);
        builder.pop();

        // build freezes the layout; no define call may come after this line.
        SPEC = builder.build();
    }

    /**
     * Clamps tier into 1 to 10 and shifts it to a zero-based index. For example, tier 0 and tier
     * -3 both read tier1, and tier 14 reads tier10. An empty list at that index returns
     * defaultPool instead.
     */
    public static List<? extends String> spawnerPool(final int tier) {
        final int index = Math.max(1, Math.min(10, tier)) - 1;
        final List<? extends String> override = SPAWNER_TIER_POOLS.get(index).get();
        return override.isEmpty() ? DEFAULT_SPAWNER_POOL.get() : override;
    }

    /**
     * Uses the same 1 to 10 clamp as spawnerPool; for example, tier 12 resolves the tier10 entry.
     * The stored string is parsed into a ResourceLocation on every call.
     */
    public static ResourceLocation lootTable(final int tier) {
        final int index = Math.max(1, Math.min(10, tier)) - 1;
        return ResourceLocation.parse(LOOT_TABLES.get(index).get());
    }

    /**
     * Same clamp and fallback as spawnerPool, but it reads the dreadspire tier lists and
     * dreadspire.spawners.defaultPool.
     */
    public static List<? extends String> dreadspireSpawnerPool(final int tier) {
        final int index = Math.max(1, Math.min(10, tier)) - 1;
        final List<? extends String> override = DREADSPIRE_SPAWNER_TIER_POOLS.get(index).get();
        return override.isEmpty() ? DREADSPIRE_DEFAULT_SPAWNER_POOL.get() : override;
    }

    /**
     * Clamps to 12 to match the twelve dreadspire loot entries; for example, tier 15 gives index
     * 11, which is the tier12 entry.
     */
    public static ResourceLocation dreadspireLootTable(final int tier) {
        final int index = Math.max(1, Math.min(12, tier)) - 1;
        return ResourceLocation.parse(DREADSPIRE_LOOT_TABLES.get(index).get());
    }

    /**
     * The zone is clamped to 1 to 4. An empty zone list falls back to
     * chaoticTower.spawners.defaultPool.
     */
    public static List<? extends String> chaoticTowerSpawnerPool(final int zone) {
        final int index = Math.max(1, Math.min(4, zone)) - 1;
        final List<? extends String> override = CHAOTIC_TOWER_SPAWNER_ZONE_POOLS.get(index).get();
        return override.isEmpty() ? CHAOTIC_TOWER_DEFAULT_SPAWNER_POOL.get() : override;
    }

    /**
     * Clamped to 1 to 5; any tier of 5 or more resolves the core table.
     */
    public static ResourceLocation chaoticTowerLootTable(final int tier) {
        final int index = Math.max(1, Math.min(5, tier)) - 1;
        return ResourceLocation.parse(CHAOTIC_TOWER_LOOT_TABLES.get(index).get());
    }

    /**
     * Accepts "id=weight" strings. For "minecraft:zombie=4", the separator is at index 16, the id
     * part is "minecraft:zombie" and the weight is 4, so the entry passes. "=3" fails because the
     * separator is at 0, "minecraft:zombie=" fails because nothing follows the separator, and
     * "minecraft:zombie=0" fails the weight range.
     */
    private static boolean isSpawnerEntry(final Object value) {
        if (!(value instanceof final String entry)) {
            return false;
        }
        // lastIndexOf splits at the final '=', so everything before it is the id part. That id
        // part must still pass m_135820_ after trimming.
        final int separator = entry.lastIndexOf('=');
        if (separator <= 0 || separator == entry.length() - 1
            || ResourceLocation.m_135820_(entry.substring(0, separator).trim()) == null) {
            return false;
        }
        try {
            // Both sides are trimmed, so "minecraft:zombie = 4" is accepted the same as the
            // unspaced form. A non-numeric or overflowing weight throws NumberFormatException and
            // the entry is rejected.
            final int weight = Integer.parseInt(entry.substring(separator + 1).trim());
            // Only weights from 1 to 10,000 inclusive pass, so a zero or negative weight can never
            // reach a spawner pool.
            return weight >= 1 && weight <= 10_000;
        } catch (final NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Used for the biome allow and deny lists; unlike isSpawnerEntry, it takes a bare id with no
     * weight suffix.
     */
    private static boolean isResourceLocation(final Object value) {
        return value instanceof final String id && ResourceLocation.m_135820_(id) != null;
    }

    /**
     * Private and empty: the class only exposes static members and is never instantiated.
     */
    private ClassicTowersConfig() {
    }
}
