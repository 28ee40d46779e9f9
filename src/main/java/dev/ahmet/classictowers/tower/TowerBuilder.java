/*
 * Builds a multi-floor tower into a level, either live or during world generation. When built
 * during world generation, it is limited to one chunk's bounding box. Every public entry point
 * funnels into the private build. That build runs the shell, each floor stage, the roof, the rear
 * stairwell and the entrance, then spawns the runic guardian and the tower guardian, in that
 * order. A thread-local bounding box is set only while buildDuringWorldgen runs. Each block write,
 * spawner, chest and guardian spawn checks it through isInsideActiveBounds, so the same steps can
 * be replayed chunk by chunk. The footprint comes from the per-row minX/maxX tables, and
 * isOuterWall derives the wall ring from that footprint.
 */
package dev.ahmet.classictowers.tower;

import com.mojang.logging.LogUtils;

import dev.ahmet.classictowers.ClassicTowersConfig;
import dev.ahmet.classictowers.entity.ModEntities;
import dev.ahmet.classictowers.entity.RunicGuardian;
import dev.ahmet.classictowers.entity.TowerGuardian;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Builds towers from scratch.
 * <p>
 * The structure has a rounded footprint with floors every seven blocks and is
 * built from {@link TowerPalette} materials. Each floor gets a rear stairwell,
 * two spawners and a double loot chest; tower guardians are spawned at the end.
 */
public final class TowerBuilder {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Per-thread clip box for world generation, so that concurrent generation threads each clip to
     * their own chunk; null means a live build with no clipping.
     */
    private static final ThreadLocal<BoundingBox> ACTIVE_WORLDGEN_BOUNDS = new ThreadLocal<>();
    /**
     * Entries already logged, so each invalid spawner entry is warned about once; a concurrent set
     * because generation may run on several threads.
     */
    private static final Set<String> WARNED_SPAWNER_ENTRIES = ConcurrentHashMap.newKeySet();

    /**
     * Footprint limits: x and z both span 14 cells (-7 to 6). The shape is mirrored about x =
     * -0.5, which is why the shaft, entrance and chest use columns -1 and 0.
     */
    public static final int MIN_X = -7;
    public static final int MAX_X = 6;
    public static final int MIN_Z = -7;
    public static final int MAX_Z = 6;
    /**
     * Vertical spacing of floor slabs; the tower height is floors * 7, so 5 floors put the roof
     * slab at y + 35.
     */
    public static final int FLOOR_HEIGHT = 7;

    /**
     * Builds a tower using cobblestone.
     */
    public static void build(ServerLevel level, BlockPos base, int floors) {
        build(level, base, floors, TowerPalette.COBBLESTONE);
    }

    /** Builds the above-ground variant, replacing guardians already in the area. */
    public static void build(ServerLevel level, BlockPos base, int floors, TowerPalette palette) {
        // Clearing first keeps a rebuild at the same spot from leaving a second set of guardians;
        // only the two live entry points do this.
        removeExistingGuardians(level, base, floors);
        build(level, base, floors, palette, level.f_46441_, false);
    }

    /** Builds the inverted underground variant. */
    public static void buildUnderground(ServerLevel level, BlockPos base, int floors, TowerPalette palette) {
        removeExistingGuardians(level, base, floors);
        build(level, base, floors, palette, level.f_46441_, true);
    }

    /** Generation path; only positions inside the given chunk bounds are touched. */
    public static void buildDuringWorldgen(WorldGenLevel level, BlockPos base, int floors, TowerPalette palette,
            RandomSource random, boolean underground, BoundingBox chunkBounds) {
        // Removed in finally so that an exception cannot leave the box on this thread and silently
        // clip a later live build on it.
        ACTIVE_WORLDGEN_BOUNDS.set(chunkBounds);
        try {
            build(level, base, floors, palette, random, underground);
        } finally {
            ACTIVE_WORLDGEN_BOUNDS.remove();
        }
    }

    /**
     * Order matters: the shell clears the whole volume before the stages lay slabs. The roof arena
     * is cleared before the roof re-places its parapet. The stairwell and entrances run after the
     * slabs and shell so their openings are not overwritten. Guardians come last, once their
     * chests exist.
     */
    private static void build(ServerLevelAccessor level, BlockPos base, int floors,
            TowerPalette palette, RandomSource random, boolean underground) {
        int towerHeight = floors * FLOOR_HEIGHT;
        buildShell(level, base, towerHeight, palette, underground);
        for (int floor = 0; floor < floors; floor++) {
            buildStage(level, base, floor * FLOOR_HEIGHT, floor, floors, palette, random, underground);
        }
        if (!underground) {
            clearRoofArena(level, base, towerHeight);
        }
        buildRoof(level, base, towerHeight, palette, random, underground);
        buildRearStairwell(level, base, floors, palette);
        if (underground) {
            buildUndergroundEntrance(level, base, towerHeight);
        } else {
            buildEntrance(level, base);
        }
        spawnRunicGuardian(level, base, floors, palette, random, underground);
        spawnGuardian(level, base, towerHeight, palette, underground);
    }

    private static void buildShell(ServerLevelAccessor level, BlockPos base, int height,
            TowerPalette palette, boolean underground) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The shell rises two blocks above the roof slab; the ring at height + 1 is later cleared
        // by clearRoofArena above ground and rebuilt by buildRoof.
        for (int y = 0; y <= height + 2; y++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                for (int x = minX(z); x <= maxX(z); x++) {
                    cursor.m_122178_(
                            base.m_123341_() + x,
                            base.m_123342_() + y,
                            base.m_123343_() + z);
                    // Underground towers never get windows; above ground, window cells take the
                    // same block used to clear the interior.
                    if (isOuterWall(x, z)) {
                        setBlock(level, cursor,
                                underground || !isWindow(x, y, z)
                                        ? palette.wall()
                                        : Blocks.f_50016_.m_49966_(),
                                2);
                    } else {
                        // Clear the interior.
                        setBlock(level, cursor, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    private static void buildStage(ServerLevelAccessor level, BlockPos base, int stageY, int stage,
            int floors, TowerPalette palette, RandomSource random, boolean underground) {
        for (int z = MIN_Z; z <= MAX_Z; z++) {
            for (int x = minX(z); x <= maxX(z); x++) {
                setBlock(level, base.m_7918_(x, stageY, z),
                        isOuterWall(x, z) ? palette.wall() : palette.floor(),
                        2);
            }
        }
        erodeFloor(level, base, stageY, stage, floors, random, underground);
        // Above ground the tier rises with the stage and is capped at 10 (stage 0 gives 1, stage
        // 12 gives 10). Underground it falls from 10 at stage 0 to 1 from stage 9 on, independent
        // of the floor count.
        int spawnerTier = underground ? Math.max(1, 10 - stage) : Math.min(stage + 1, 10);
        // The bottom underground floor gets no spawners; that is where spawnGuardian places the
        // tower guardian.
        if (!underground || stage > 0) {
            placeSpawner(level, base.m_7918_(2, stageY + 1, 2), random, spawnerTier);
            placeSpawner(level, base.m_7918_(-3, stageY + 1, 2), random, spawnerTier);
        }
        // The above-ground cap is 9 because buildRoof uses loot table 10 for the roof chest;
        // underground uses the same descending formula as the spawners.
        int lootTier = underground ? Math.max(1, 10 - stage) : Math.min(stage + 1, 9);
        buildChestPedestal(level, base, stageY, palette);
        placeDoubleChest(level, base.m_7918_(-1, stageY + 2, 3), base.m_7918_(0, stageY + 2, 3),
                ClassicTowersConfig.lootTable(lootTier), random);
        BlockPos decorationPos = base.m_7918_(0, stageY + 1, 0);
        // The center light is placed only above ground, and only when the palette's light state
        // reports a positive emission at that position.
        if (!underground && !palette.light().m_60795_()
                && palette.light().getLightEmission(level, decorationPos) > 0) {
            setBlock(level, decorationPos, palette.light(), 3);
        }
    }

    /** Carves random holes into later floors while sparing the protected cells. */
    private static void erodeFloor(ServerLevelAccessor level, BlockPos base, int stageY, int stage,
            int floors, RandomSource random, boolean underground) {
        // Underground towers count progression from the top floor, so holes increase toward the
        // surface rather than with depth.
        int progressionStage = underground ? floors - 1 - stage : stage;
        // Stages 0 to 2 get no holes; stage 3 gets 1, stage 6 gets 4, stage 7 gets 5 + 1 = 6 and
        // stage 9 gets 7 + 1 + 1 = 9.
        int holes = Math.max(0, progressionStage - 2) + (progressionStage >= 7 ? 1 : 0)
                + (progressionStage >= 9 ? 1 : 0);
        if (holes == 0) {
            return;
        }
        Set<Long> carved = new HashSet<>();
        // Twenty draws per wanted hole bound the loop, so rejected wall or protected cells can
        // leave a floor with fewer holes than planned.
        int attempts = holes * 20;
        while (carved.size() < holes && attempts-- > 0) {
            int z = -6 + random.m_188503_(12);
            int x = minX(z) + 1 + random.m_188503_(maxX(z) - minX(z) - 1);
            if (isOuterWall(x, z) || isProtectedFloorCell(x, z)) {
                continue;
            }
            // The key packs x and z with y fixed at 0, so a repeated draw of the same cell neither
            // counts twice nor uses another hole.
            long key = BlockPos.m_121882_(x, 0, z);
            if (carved.add(key)) {
                setBlock(level, base.m_7918_(x, stageY, z), Blocks.f_50016_.m_49966_(),
                        3);
            }
        }
    }

    /**
     * These cells must stay in step with the positions used in buildStage, buildChestPedestal and
     * buildRearStairwell; moving any of those without updating this check lets erosion open holes
     * under them.
     */
    private static boolean isProtectedFloorCell(int x, int z) {
        if (x >= -1 && x <= 0) {
            return true; // central shaft
        }
        if (z == 2 && (x == 2 || x == -3)) {
            return true; // spawner pads
        }
        if (z == 3 && x >= -1 && x <= 0) {
            return true; // chest pedestal
        }
        // rear stairwell landings
        return z <= -4 && (x <= -3 || x >= 2);
    }

    /**
     * The roof slab sits at floors * 7, one floor spacing above the top stage slab; the outer ring
     * at height + 1 forms a parapet.
     */
    private static void buildRoof(ServerLevelAccessor level, BlockPos base, int height,
            TowerPalette palette, RandomSource random, boolean underground) {
        for (int z = MIN_Z; z <= MAX_Z; z++) {
            for (int x = minX(z); x <= maxX(z); x++) {
                setBlock(level, base.m_7918_(x, height, z), palette.floor(), 2);
                if (isOuterWall(x, z)) {
                    setBlock(level, base.m_7918_(x, height + 1, z), palette.wall(), 2);
                }
            }
        }
        // Only above-ground towers get the roof chest, and it always uses loot table 10.
        if (!underground) {
            buildChestPedestal(level, base, height, palette);
            placeDoubleChest(level, base.m_7918_(-1, height + 2, 3), base.m_7918_(0, height + 2, 3),
                    ClassicTowersConfig.lootTable(10), random);
        }
    }

    /**
     * Clears an 18 by 18 area (-9 to 8), two cells wider than the footprint on each side, and 12
     * blocks high above the roof slab.
     */
    private static void clearRoofArena(ServerLevelAccessor level, BlockPos base, int height) {
        for (int y = height + 1; y <= height + 12; y++) {
            for (int z = -9; z <= 8; z++) {
                for (int x = -9; x <= 8; x++) {
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Cuts a 2-wide, 3-high passage above the roof slab through row 6, the south wall row, and row
     * 7 just outside the footprint.
     */
    private static void buildUndergroundEntrance(ServerLevelAccessor level, BlockPos base, int height) {
        for (int x = -1; x <= 0; x++) {
            for (int z = 6; z <= 7; z++) {
                for (int y = 1; y <= 3; y++) {
                    setBlock(level, base.m_7918_(x, height + y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /** Opens a 2x3 entrance on the south side at ground level. */
    private static void buildEntrance(ServerLevelAccessor level, BlockPos base) {
        // Only rows 1 to 3 are opened, so the stage 0 floor slab at y 0 stays intact.
        for (int y = 1; y <= 3; y++) {
            for (int x = -1; x <= 0; x++) {
                setBlock(level, base.m_7918_(x, y, MAX_Z), Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Builds the rear stair along the interior of the north wall on every floor.
     */
    private static void buildRearStairwell(ServerLevelAccessor level, BlockPos base, int floors,
            TowerPalette palette) {
        // Each flight starts at the landing x = -4 on its stage and climbs east. Its seventh step
        // lands at x = 3 exactly on the next stage's floor level.
        for (int stage = 0; stage < floors; stage++) {
            int stageY = stage * FLOOR_HEIGHT;
            for (int x = -4; x <= 3; x++) {
                BlockPos floorPos = base.m_7918_(x, stageY, -6);
                if (x == -4) {
                    setBlock(level, floorPos, palette.floor(), 3);
                } else if (stage == 0 || x != 3) {
                    setBlock(level, floorPos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            // Clears the stair row and raises a dividing wall at z = -5 for the full floor height,
            // enclosing the flight before the steps are placed.
            for (int x = -4; x <= 3; x++) {
                for (int y = stageY + 1; y <= stageY + FLOOR_HEIGHT; y++) {
                    setBlock(level, base.m_7918_(x, y, -6), Blocks.f_50016_.m_49966_(), 3);
                    setBlock(level, base.m_7918_(x, y, -5), palette.wall(), 3);
                }
            }
            for (int step = 1; step <= FLOOR_HEIGHT; step++) {
                // Step n sits at x = -4 + n, y = stageY + n: step 1 at (-3, +1), step 7 at (3,
                // +7).
                int x = -4 + step;
                BlockPos stairPos = base.m_7918_(x, stageY + step, -6);
                setBlock(level, stairPos,
                        palette.stairs().m_61124_(StairBlock.f_56841_, Direction.EAST),
                        3);
            }
            // Two-high doorways in the dividing wall: x = -4 on every stage leads to the flight's
            // foot. x = 3 on upper stages leads off the arriving flight's top step.
            for (int y = 1; y <= 2; y++) {
                setBlock(level, base.m_7918_(-4, stageY + y, -5),
                        Blocks.f_50016_.m_49966_(), 3);
                if (stage > 0) {
                    setBlock(level, base.m_7918_(3, stageY + y, -5),
                            Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private static boolean isWindow(int x, int y, int z) {
        // floorMod makes the pattern repeat each floor: y = 9 gives 2, so it is a window row,
        // while y = 7 gives 0, the slab row.
        int localY = Math.floorMod(y, FLOOR_HEIGHT);
        return localY >= 2 && localY <= 5
                && (x == MIN_X || x == MAX_X)
                && (z == -1 || z == 0);
    }

    /**
     * Returns whether a floor-local tower coordinate lies inside the curved footprint.
     */
    public static boolean isInsideFootprint(int x, int z) {
        // Rows outside -7 to 6 fall to the default branches, where minX 0 exceeds maxX -1, so no x
        // qualifies.
        return z >= MIN_Z && z <= MAX_Z && x >= minX(z) && x <= maxX(z);
    }

    /**
     * Returns whether the cell has a missing neighbor and therefore belongs to the outer ring.
     */
    private static boolean isOuterWall(int x, int z) {
        // Examples: (-7, 0) is wall because (-8, 0) lies outside. (-6, 2) is wall because row 2
        // starts at -6. (-5, 0) is interior because all four neighbors are inside.
        return !isInsideFootprint(x - 1, z) || !isInsideFootprint(x + 1, z)
                || !isInsideFootprint(x, z - 1) || !isInsideFootprint(x, z + 1);
    }

    /**
     * Row starts of the rounded footprint; each value equals -1 - maxX for the same row, which
     * keeps the shape mirrored about x = -0.5.
     */
    private static int minX(int z) {
        return switch (z) {
            case -7 -> -4;
            case -6, -5 -> -5;
            case -4, -3, 2, 3 -> -6;
            case -2, -1, 0, 1 -> -7;
            case 4 -> -5;
            case 5 -> -4;
            case 6 -> -2;
            default -> 0;
        };
    }

    /**
     * Row ends matching minX; row -7 spans 8 cells while row 6 spans only 4, so the footprint is
     * not mirrored north to south.
     */
    private static int maxX(int z) {
        return switch (z) {
            case -7 -> 3;
            case -6, -5, 4 -> 4;
            case -4, -3, 2, 3 -> 5;
            case -2, -1, 0, 1 -> 6;
            case 5 -> 3;
            case 6 -> 1;
            default -> -1;
        };
    }

    private static void placeSpawner(ServerLevelAccessor level, BlockPos pos, RandomSource random,
            int tier) {
        // Checked here as well as in setBlock, so that outside the active chunk the block entity
        // lookup never configures a spawner this code did not place.
        if (!isInsideActiveBounds(pos)) {
            return;
        }
        setBlock(level, pos, Blocks.f_50085_.m_49966_(), 3);
        if (level.m_7702_(pos) instanceof SpawnerBlockEntity spawner) {
            spawner.m_252803_(selectSpawnerEntity(random, tier), random);
            spawner.m_6596_();
        }
    }

    /**
     * Selects a valid entity from the tier's weighted entries, falling back to a zombie.
     */
    private static EntityType<?> selectSpawnerEntity(RandomSource random, int tier) {
        // Entries have the form id=weight; each is validated and kept with its weight for one
        // weighted draw.
        List<WeightedEntity> pool = new ArrayList<>();
        int totalWeight = 0;
        for (String entry : ClassicTowersConfig.spawnerPool(tier)) {
            int separator = entry.lastIndexOf('=');
            // An entry with no '=' or with an empty id is skipped without a warning.
            if (separator <= 0) {
                continue;
            }
            ResourceLocation id = ResourceLocation.m_135820_(entry.substring(0, separator).trim());
            int weight;
            try {
                weight = Integer.parseInt(entry.substring(separator + 1).trim());
            } catch (NumberFormatException ignored) {
                warnInvalidSpawnerEntry(entry);
                continue;
            }
            // A null id and an id missing from the entity registry both give a null type, which is
            // then warned about below.
            EntityType<?> type = id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id) ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type == null || type == EntityType.f_20532_ || weight < 1) {
                warnInvalidSpawnerEntry(entry);
            } else {
                pool.add(new WeightedEntity(type, weight));
                totalWeight += weight;
            }
        }
        // When no entry survives, the zombie type named in the log message is used, so a spawner
        // always gets an entity.
        if (pool.isEmpty() || totalWeight <= 0) {
            LOGGER.warn("Spawner tier {} has no valid entity entries; falling back to minecraft:zombie", tier);
            return EntityType.f_20501_;
        }
        int roll = random.m_188503_(totalWeight);
        for (WeightedEntity entry : pool) {
            // Each weight is subtracted until the roll turns negative; with weights 3 and 1, rolls
            // 0 to 2 pick the first and 3 picks the second.
            roll -= entry.weight();
            if (roll < 0) {
                return entry.type();
            }
        }
        return pool.get(pool.size() - 1).type();
    }

    private static void warnInvalidSpawnerEntry(String entry) {
        if (WARNED_SPAWNER_ENTRIES.add(entry)) {
            LOGGER.warn("Ignoring invalid or unavailable Battle Towers spawner entry: {}", entry);
        }
    }

    /**
     * One validated spawner choice with its positive weight.
     */
    private record WeightedEntity(EntityType<?> type, int weight) {}

    private static void buildChestPedestal(ServerLevelAccessor level, BlockPos base, int stageY,
            TowerPalette palette) {
        // Raises the two chest columns one block above the slab, so the chest at stageY + 2 sits
        // on them; these cells are exempt from erosion.
        setBlock(level, base.m_7918_(-1, stageY + 1, 3), palette.floor(), 3);
        setBlock(level, base.m_7918_(0, stageY + 1, 3), palette.floor(), 3);
    }

    private static void placeDoubleChest(ServerLevelAccessor level, BlockPos westPos,
            BlockPos eastPos, ResourceLocation lootTable, RandomSource random) {
        // Both halves face north, with the west block as the LEFT half and the east block as the
        // RIGHT half, so together they form one double chest.
        BlockState west = Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.NORTH)
                .m_61124_(ChestBlock.f_51479_, ChestType.LEFT);
        BlockState east = Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.NORTH)
                .m_61124_(ChestBlock.f_51479_, ChestType.RIGHT);
        // Bounds are taken per half, so during world generation each chunk assigns loot only to
        // the half it owns, each half with its own seed.
        boolean placeWest = isInsideActiveBounds(westPos);
        boolean placeEast = isInsideActiveBounds(eastPos);
        setBlock(level, westPos, west, 2);
        setBlock(level, eastPos, east, 2);
        // Set the left half again after the right half has been placed.
        setBlock(level, westPos, west, 2);
        if (placeWest && level.m_7702_(westPos) instanceof ChestBlockEntity westChest) {
            westChest.m_59626_(lootTable, random.m_188505_());
        }
        if (placeEast && level.m_7702_(eastPos) instanceof ChestBlockEntity eastChest) {
            eastChest.m_59626_(lootTable, random.m_188505_());
        }
    }

    /** Removes tower guardians already present in the tower's area. */
    private static void removeExistingGuardians(ServerLevel level, BlockPos base, int floors) {
        // The box reaches four to five blocks beyond the footprint and from 4 below the base to 8
        // above the roof; with 5 floors that spans y - 4 to y + 43.
        AABB towerArea = new AABB(base.m_7918_(MIN_X - 4, -4, MIN_Z - 4),
                base.m_7918_(MAX_X + 5, floors * FLOOR_HEIGHT + 8, MAX_Z + 5));
        level.m_45976_(TowerGuardian.class, towerArea).forEach(Entity::m_146870_);
    }

    private static void spawnGuardian(ServerLevelAccessor level, BlockPos base, int height,
            TowerPalette palette, boolean underground) {
        TowerGuardian guardian = ModEntities.TOWER_GUARDIAN.get().m_20615_(level.m_6018_());
        if (guardian == null) {
            return;
        }

        // Above ground the guardian stands on the roof; underground it stands on the bottom floor,
        // which has no spawners.
        double guardianY = base.m_123342_() + (underground ? 1.0D : height + 1.0D);
        // The offset of -0.5 puts it on the line between columns -1 and 0, the center of the
        // shaft. The bounds check uses the block containing that point, so only one chunk spawns
        // it.
        BlockPos guardianPos = BlockPos.m_274561_(
                base.m_123341_() - 0.5D, guardianY, base.m_123343_() - 0.5D);
        if (!isInsideActiveBounds(guardianPos)) {
            return;
        }
        guardian.m_7678_(base.m_123341_() - 0.5D, guardianY, base.m_123343_() - 0.5D, 0.0F, 0.0F);
        // The bound chest is the west half of the roof chest above ground, or of the bottom floor
        // chest underground.
        BlockPos guardianChest = base.m_7918_(-1, underground ? 2 : height + 2, 3);
        guardian.bindToTower(base, height + 2, palette.classicIndex(), !underground, guardianChest);
        guardian.m_21530_();
        level.m_7967_(guardian);
    }

    private static void spawnRunicGuardian(ServerLevelAccessor level, BlockPos base, int floors,
            TowerPalette palette, RandomSource random, boolean underground) {
        // Both the floor minimum and a percentage roll from the config must pass; the roll draws
        // from the random even when the spawn is later skipped by the bounds check.
        if (floors < ClassicTowersConfig.RUNIC_GUARDIAN_MIN_FLOORS.get()
                || random.m_188503_(100) >= ClassicTowersConfig.RUNIC_GUARDIAN_CHANCE_PERCENT.get()) {
            return;
        }
        // Above ground the runic guardian uses the second-highest stage; underground it uses stage
        // 1.
        int stage = underground ? 1 : floors - 2;
        int stageY = stage * FLOOR_HEIGHT;
        BlockPos spawnPos = base.m_7918_(0, stageY + 1, -1);
        if (!isInsideActiveBounds(spawnPos)) {
            return;
        }
        RunicGuardian guardian = ModEntities.RUNIC_GUARDIAN.get().m_20615_(level.m_6018_());
        if (guardian == null) {
            return;
        }
        guardian.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, 0.0F, 0.0F);
        // It is linked to the west chest half of the same stage it spawns on.
        guardian.configure(base, base.m_7918_(-1, stageY + 2, 3), palette.classicIndex());
        level.m_7967_(guardian);
    }

    /**
     * With no box set, every position counts as inside, which is what lets the live build paths
     * write everywhere.
     */
    private static boolean isInsideActiveBounds(BlockPos pos) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null || bounds.m_71051_(pos);
    }

    /**
     * Every block write goes through here, so a world-generation build never writes outside the
     * active chunk bounds.
     */
    private static void setBlock(ServerLevelAccessor level, BlockPos pos, BlockState state, int flags) {
        if (isInsideActiveBounds(pos)) {
            level.m_7731_(pos, state, flags);
        }
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private TowerBuilder() {
    }
}
