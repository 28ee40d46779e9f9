/*
 * Builds a large multi-floor tower in one of three layouts (citadel, spiral or giga) by writing
 * block states at offsets from a base position. It also reports fixed positions (stabilizers,
 * relay, spawners, the key spawner, guardian spawns) that other code can recompute from the same
 * base. build writes everything at once and then registers the tower. buildDuringWorldgen and
 * buildSlice write only the part inside a box held in a thread-local, which every block write and
 * loop range consults, so a tower can be assembled piece by piece. Each layout lays a foundation,
 * fills a hollow shell with slabs every FLOOR_HEIGHT blocks, then adds the shaft, access routes,
 * markers, crown, per-floor chests and spawners, and the top arena, with later steps overwriting
 * earlier ones. Loot seeds and spawner mob picks come from RandomSource instances seeded from the
 * base, mutation and layout.
 */
package dev.ahmet.classictowers.tower;

import com.mojang.logging.LogUtils;

import dev.ahmet.classictowers.ClassicTowersConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Static-only; the private constructor blocks instances, and the only shared state is the
 * thread-local clip box and the set of warned spawner entries.
 */
public final class DreadspireBuilder {
    /**
     * Half-width of the square every builder walks, in blocks from base; many offsets below are
     * written as RADIUS minus a constant.
     */
    public static final int RADIUS = 17;
    public static final int FLOORS = 12;
    public static final int FLOOR_HEIGHT = 8;
    /**
     * 96: the y of the top slab, which is also the boss arena floor; body loops run to HEIGHT + 6,
     * so the shell rises six layers above it.
     */
    public static final int HEIGHT = FLOORS * FLOOR_HEIGHT;

    /**
     * Giga tower centres as {x, z} offsets from base: index 0 is the middle, 1 to 4 the corners at
     * ±10. Several giga placements pick a tower by floor modulo this length, so floors 0, 5 and 10
     * all use the middle tower.
     */
    private static final int[][] GIGA_TOWER_CENTERS = {
        {0, 0}, {-10, -10}, {10, -10}, {10, 10}, {-10, 10}
    };
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Box that clips the current thread's writes and loop ranges; null means no clipping. Only
     * buildDuringWorldgen and buildSlice set it, and each clears it in finally so later calls on
     * the same thread are unclipped.
     */
    private static final ThreadLocal<BoundingBox> ACTIVE_WORLDGEN_BOUNDS = new ThreadLocal<>();
    /**
     * Shared across threads for the life of the class, so each distinct bad pool entry string is
     * logged only once.
     */
    private static final Set<String> WARNED_SPAWNER_ENTRIES = ConcurrentHashMap.newKeySet();

    /**
     * Citadel is the layout used when the caller passes none.
     */
    public static void build(ServerLevel level, BlockPos base, DreadspireMutation mutation) {
        build(level, base, mutation, DreadspireLayout.CITADEL);
    }

    /**
     * No bounds are set on this path, so the whole tower is written; registration with
     * DreadspireManager then happens inline.
     */
    public static void build(ServerLevel level, BlockPos base, DreadspireMutation mutation,
                             DreadspireLayout layout) {
        buildInternal(level, base, mutation, layout);
        DreadspireManager.register(level, base, mutation, layout);
    }

    /**
     * Only blocks inside chunkBounds are written, and registration is queued through execute on an
     * executor obtained from the server level instead of running inline; every call queues one
     * registration.
     */
    public static void buildDuringWorldgen(WorldGenLevel level, BlockPos base,
                                           DreadspireMutation mutation, DreadspireLayout layout,
                                           BoundingBox chunkBounds) {
        ACTIVE_WORLDGEN_BOUNDS.set(chunkBounds);
        try {
            buildInternal(level, base, mutation, layout);
            ServerLevel serverLevel = level.m_6018_();
            serverLevel.m_7654_().execute(() ->
                DreadspireManager.register(serverLevel, base, mutation, layout));
        } finally {
            ACTIVE_WORLDGEN_BOUNDS.remove();
        }
    }

    /**
     * Rebuilds one height band, minRelativeY to maxRelativeY inclusive relative to base, across
     * the full ±RADIUS square, without registering. Base y 64 with band 8..15 clips writes to
     * world y 72..79: floor 1's slab and the seven layers above it.
     */
    static void buildSlice(ServerLevel level, BlockPos base, DreadspireMutation mutation,
                           DreadspireLayout layout, int minRelativeY, int maxRelativeY) {
        ACTIVE_WORLDGEN_BOUNDS.set(new BoundingBox(
            base.m_123341_() - RADIUS, base.m_123342_() + minRelativeY,
            base.m_123343_() - RADIUS, base.m_123341_() + RADIUS,
            base.m_123342_() + maxRelativeY, base.m_123343_() + RADIUS));
        try {
            buildInternal(level, base, mutation, layout);
        } finally {
            ACTIVE_WORLDGEN_BOUNDS.remove();
        }
    }

    /**
     * Any layout other than SPIRAL or GIGA, including null, builds the citadel.
     */
    private static void buildInternal(ServerLevelAccessor level, BlockPos base,
                                      DreadspireMutation mutation, DreadspireLayout layout) {
        if (layout == DreadspireLayout.SPIRAL) {
            buildSpiral(level, base, mutation);
            return;
        }
        if (layout == DreadspireLayout.GIGA) {
            buildGiga(level, base, mutation);
            return;
        }
        buildCitadel(level, base, mutation);
    }

    /**
     * Step order matters: the body pass fills every footprint cell, later steps carve and decorate
     * over it, and the arena comes last so it overwrites whatever the shell put at y = HEIGHT.
     */
    private static void buildCitadel(ServerLevelAccessor level, BlockPos base,
                                     DreadspireMutation mutation) {
        buildFoundation(level, base, mutation, DreadspireLayout.CITADEL);
        // Loop limits come from the min/max helpers, so a clipped build walks only the part of
        // -RADIUS..RADIUS and 0..HEIGHT+6 inside the active box; an empty intersection gives an
        // empty loop.
        for (int y = minLocalY(base, 0); y <= maxLocalY(base, HEIGHT + 6); y++) {
            for (int z = minLocalZ(base, -RADIUS); z <= maxLocalZ(base, RADIUS); z++) {
                for (int x = minLocalX(base, -RADIUS); x <= maxLocalX(base, RADIUS); x++) {
                    BlockPos p = base.m_7918_(x, y, z);
                    if (!isFootprint(x, z)) continue;
                    boolean floor = y % FLOOR_HEIGHT == 0;
                    boolean wall = isOuterWall(x, z);
                    // Slabs win over walls, so at y = 0, 8, ..., 96 even wall columns get
                    // floorState. Inside the 5×5 core square the slab is skipped and the cell gets
                    // the interior fill block, leaving room for buildCoreShaft's bars.
                    if (floor && !isCoreShaft(x, z)) {
                        setBlock(level, p, floorState(x, y, z, mutation), 2);
                    } else if (wall) {
                        setBlock(level, p, wallState(x, y, z, mutation), 2);
                    } else {
                        setBlock(level, p, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        // buildBreach runs before buildLadderAccess, so the ladder's backing column at z = RADIUS
        // - 4 refills the centre column of the breach for y 1 to 5.
        buildCoreShaft(level, base, mutation);
        buildBreach(level, base);
        buildLadderAccess(level, base);
        buildStabilizerMarkers(level, base, mutation);
        buildEmergencyRelay(level, base, mutation);
        buildCrown(level, base, mutation);
        buildFloorContent(level, base, mutation, DreadspireLayout.CITADEL);
        buildBossArena(level, base, mutation);
    }

    private static void buildSpiral(ServerLevelAccessor level, BlockPos base,
                                    DreadspireMutation mutation) {
        buildFoundation(level, base, mutation, DreadspireLayout.SPIRAL);
        // Squared radii: cells with x² + z² up to 289 are inside, and the band from 256 to 289 is
        // wall, so (16, 0) is wall while (15, 5), at 250, is interior.
        int outer = RADIUS * RADIUS;
        int inner = (RADIUS - 1) * (RADIUS - 1);
        for (int y = minLocalY(base, 0); y <= maxLocalY(base, HEIGHT + 6); y++) {
            for (int z = minLocalZ(base, -RADIUS); z <= maxLocalZ(base, RADIUS); z++) {
                for (int x = minLocalX(base, -RADIUS); x <= maxLocalX(base, RADIUS); x++) {
                    int distance = x * x + z * z;
                    if (distance > outer) continue;
                    BlockPos p = base.m_7918_(x, y, z);
                    boolean floor = y % FLOOR_HEIGHT == 0;
                    boolean wall = distance >= inner;
                    if (floor && !isCoreShaft(x, z)) {
                        setBlock(level, p, floorState(x, y, z, mutation), 2);
                    } else if (wall) {
                        setBlock(level, p, wallState(x, y, z, mutation), 2);
                    } else {
                        setBlock(level, p, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        buildCoreShaft(level, base, mutation);
        buildSpiralCrown(level, base, mutation);
        buildSpiralRamp(level, base, mutation);
        buildSpiralEntrance(level, base);
        buildStabilizerMarkers(level, base, mutation);
        buildEmergencyRelay(level, base, mutation);
        buildFloorContent(level, base, mutation, DreadspireLayout.SPIRAL);
        buildBossArena(level, base, mutation);
    }

    private static void buildGiga(ServerLevelAccessor level, BlockPos base,
                                  DreadspireMutation mutation) {
        buildFoundation(level, base, mutation, DreadspireLayout.GIGA);
        for (int y = minLocalY(base, 0); y <= maxLocalY(base, HEIGHT + 6); y++) {
            for (int z = minLocalZ(base, -RADIUS); z <= maxLocalZ(base, RADIUS); z++) {
                for (int x = minLocalX(base, -RADIUS); x <= maxLocalX(base, RADIUS); x++) {
                    // Cells outside the union of tower discs and diagonal bridges are left
                    // untouched, as in the other layouts.
                    if (!isGigaFootprint(x, z)) continue;
                    BlockPos p = base.m_7918_(x, y, z);
                    boolean floor = y % FLOOR_HEIGHT == 0;
                    boolean wall = isGigaOuterWall(x, z);
                    if (floor && !isCoreShaft(x, z)) {
                        setBlock(level, p, floorState(x, y, z, mutation), 2);
                    } else if (wall) {
                        setBlock(level, p, wallState(x, y, z, mutation), 2);
                    } else {
                        setBlock(level, p, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        buildCoreShaft(level, base, mutation);
        buildGigaRotatingStairFlights(level, base, mutation);
        buildGigaEntrance(level, base);
        buildGigaStabilizerMarkers(level, base, mutation);
        buildEmergencyRelay(level, base, mutation);
        buildGigaCrown(level, base, mutation);
        buildFloorContent(level, base, mutation, DreadspireLayout.GIGA);
        buildBossArena(level, base, mutation);
    }

    /**
     * Builds on the top slab (y = HEIGHT): a checkered ring, four pylons, cover blocks and the
     * final chest, whose loot table is for tier FLOORS, one above any floor chest.
     */
    private static void buildBossArena(ServerLevelAccessor level, BlockPos base,
                                       DreadspireMutation mutation) {
        int y = HEIGHT;
        // The square spans -6..6. The ring keeps cells with 19 ≤ x² + z² ≤ 32 where x + z is even:
        // (4, 2) at 20 is placed, (4, 3) at 25 is skipped as odd, and (5, 3) at 34 lies outside.
        for (int z = -(RADIUS - 11); z <= RADIUS - 11; z++) {
            for (int x = -(RADIUS - 11); x <= RADIUS - 11; x++) {
                int r2 = x * x + z * z;
                if (r2 >= 19 && r2 <= 32 && ((x + z) & 1) == 0) {
                    setBlock(level, base.m_7918_(x, y, z), mutation.accent(), 2);
                }
            }
        }
        // Pylons stand at (±6, ±5); each places the accent at y + 1 plus a second block, and
        // indexes 0 and 2, both at x = -6, also get the focus block.
        int[][] pylons = {{-(RADIUS - 11), -(RADIUS - 12)}, {RADIUS - 11, -(RADIUS - 12)},
                          {-(RADIUS - 11), RADIUS - 12}, {RADIUS - 11, RADIUS - 12}};
        for (int i = 0; i < pylons.length; i++) {
            int x = pylons[i][0];
            int z = pylons[i][1];
            BlockPos lantern = base.m_7918_(x, y + 1, z);
            // A pylon is skipped entirely unless its lantern spot is air, or already holds its
            // lantern from an earlier slice.
            if (!level.m_8055_(lantern).m_60795_() && level.m_8055_(lantern) != mutation.accent()) continue;
            setBlock(level, lantern, mutation.accent(), 2);
            setBlock(level, lantern.m_7494_(), Blocks.f_152593_.m_49966_(), 2);
            if ((i & 1) == 0) setBlock(level, lantern.m_6630_(2), mutation.focus(), 2);
        }
        // Six fixed cover spots at y + 1, each filled only where the spot passes the emptiness
        // test; indexes 0 and 3, at (-4, -2) and (4, 2), get the pylon block and the rest get the
        // accent.
        int[][] cover = {{-4, -2}, {-3, -2}, {3, 2}, {4, 2}, {-2, 5}, {2, -5}};
        for (int i = 0; i < cover.length; i++) {
            BlockPos p = base.m_7918_(cover[i][0], y + 1, cover[i][1]);
            if (level.m_8055_(p).m_60795_())
                setBlock(level, p, i % 3 == 0 ? Blocks.f_152593_.m_49966_() : mutation.accent(), 2);
        }
        // Seeded only from base and mutation, not layout, so the arena chest's loot seed is the
        // same for every layout at a given base and mutation; the constant is a fixed salt.
        RandomSource rng = RandomSource.m_216335_(base.m_121878_() ^ ((long) mutation.ordinal() << 48)
            ^ 0x434f52455F434845L);
        // The halves sit at (-1, HEIGHT + 2, -5) and (0, HEIGHT + 2, -5), facing south, on accent
        // pedestals.
        placeDoubleChest(level, base.m_7918_(-1, y + 2, -(RADIUS - 12)),
            base.m_7918_(0, y + 2, -(RADIUS - 12)), Direction.SOUTH,
            ClassicTowersConfig.dreadspireLootTable(FLOORS), rng, mutation.accent());
    }

    /**
     * One RandomSource drives all floors in order, so a floor's loot seeds and spawner picks
     * depend on how many draws the floors below it made.
     */
    private static void buildFloorContent(ServerLevelAccessor level, BlockPos base,
                                          DreadspireMutation mutation,
                                          DreadspireLayout layout) {
        // Layout is mixed in at bit 56 and mutation at bit 48, so the same base gives different
        // content for each layout; the trailing constant is a fixed salt.
        long seed = base.m_121878_() ^ ((long) mutation.ordinal() << 48)
                    ^ ((long) layout.ordinal() << 56) ^ 0x4452454144535049L;
        RandomSource random = RandomSource.m_216335_(seed);
        for (int floor = 0; floor < FLOORS; floor++) {
            int y = floor * FLOOR_HEIGHT;
            // floor + 1 capped at 10: floor 0 is tier 1, and floors 9 and 10 are both tier 10.
            int tier = Math.min(10, floor + 1);
            // The top floor (11, slab at y 88) gets no spawners, and each place*FloorContent
            // method also returns early there, so it gets no chest either.
            boolean spawners = floor < FLOORS - 1;
            if (layout == DreadspireLayout.SPIRAL) {
                placeSpiralFloorContent(level, base, y, floor, tier, random, mutation, spawners);
            } else if (layout == DreadspireLayout.GIGA) {
                placeGigaFloorContent(level, base, y, floor, tier, random, mutation, spawners);
            } else {
                placeCitadelFloorContent(level, base, y, floor, tier, random, mutation, spawners);
            }
        }
    }

    /**
     * Chest halves at (-1, y + 2, -7) and (0, y + 2, -7) facing south. The loot table is indexed
     * by floor + 1, so tables 1 to 11 are used.
     */
    private static void placeCitadelFloorContent(ServerLevelAccessor level, BlockPos base,
                                                 int y, int floor, int tier, RandomSource random,
                                                 DreadspireMutation mutation, boolean spawners) {
        if (floor == FLOORS - 1) return;
        BlockPos left = base.m_7918_(-1, y + 2, -(RADIUS - 10));
        BlockPos right = base.m_7918_(0, y + 2, -(RADIUS - 10));
        placeDoubleChest(level, left, right, Direction.SOUTH,
            ClassicTowersConfig.dreadspireLootTable(floor + 1), random, mutation.accent());
        if (spawners) placeFloorSpawners(level, base, DreadspireLayout.CITADEL, floor, random, tier);
    }

    /**
     * Puts the chest on the side opposite where the ramp passes at mid-floor height, snapped to
     * the nearer axis at distance RADIUS - 5.
     */
    private static void placeSpiralFloorContent(ServerLevelAccessor level, BlockPos base,
                                                int y, int floor, int tier, RandomSource random,
                                                DreadspireMutation mutation, boolean spawners) {
        if (floor == FLOORS - 1) return;
        // Same angle formula as buildSpiralRamp at y = floor * 8 + 4. For floor 0 that is 118°, so
        // the chest angle is 298°; cos ≈ 0.47 and sin ≈ -0.88, the z axis wins, and the chest goes
        // to (0, 2, -12) facing south.
        double startAngle = Math.toRadians(90.0D + (floor * FLOOR_HEIGHT + 4) * 7.0D);
        double chestAngle = startAngle + Math.PI;
        double axisX = Math.cos(chestAngle);
        double axisZ = Math.sin(chestAngle);
        // A tie between |cos| and |sin| goes to the x axis here.
        int chestX = Math.abs(axisX) >= Math.abs(axisZ) ? (axisX >= 0 ? RADIUS - 5 : -(RADIUS - 5)) : 0;
        int chestZ = chestX == 0 ? (axisZ >= 0 ? RADIUS - 5 : -(RADIUS - 5)) : 0;
        Direction facing = inwardFacing(chestX, chestZ);
        Direction side = facing.m_122428_();
        BlockPos left = base.m_7918_(chestX, y + 2, chestZ);
        BlockPos right = left.m_121945_(side);
        placeDoubleChest(level, left, right, facing,
            ClassicTowersConfig.dreadspireLootTable(floor + 1), random, mutation.accent());
        if (spawners) placeFloorSpawners(level, base, DreadspireLayout.SPIRAL, floor, random, tier);
    }

    /**
     * The chest goes in the tower two indexes after this floor's stair tower, four blocks along z
     * from its centre. Floor 0 has stair tower 0 and chest tower 2 at (10, -10), giving halves at
     * (9, 2, -14) and (10, 2, -14) facing south; the middle tower always uses z - 4.
     */
    private static void placeGigaFloorContent(ServerLevelAccessor level, BlockPos base,
                                              int y, int floor, int tier, RandomSource random,
                                              DreadspireMutation mutation, boolean spawners) {
        if (floor == FLOORS - 1) return;
        int stairTower = floor % GIGA_TOWER_CENTERS.length;
        int[] tower = GIGA_TOWER_CENTERS[(stairTower + 2) % GIGA_TOWER_CENTERS.length];
        int inZ = tower[1] == 0 ? -4 : 4 * Integer.signum(tower[1]);
        Direction facing = inZ < 0 ? Direction.SOUTH : Direction.NORTH;
        BlockPos left = base.m_7918_(tower[0] - 1, y + 2, tower[1] + inZ);
        BlockPos right = base.m_7918_(tower[0], y + 2, tower[1] + inZ);
        placeDoubleChest(level, left, right, facing,
            ClassicTowersConfig.dreadspireLootTable(floor + 1), random, mutation.accent());
        if (spawners) placeFloorSpawners(level, base, DreadspireLayout.GIGA, floor, random, tier);
    }

    /**
     * On key floors the single spawner matching keySpawnerPosition gets an extra marker block and
     * is flagged keyed; on other floors keySpawner stays null and equals never matches.
     */
    private static void placeFloorSpawners(ServerLevelAccessor level, BlockPos base,
                                           DreadspireLayout layout, int floor,
                                           RandomSource random, int tier) {
        BlockPos keySpawner = isKeyFloor(floor) ? keySpawnerPosition(base, layout, floor) : null;
        for (BlockPos spawner : spawnerPositions(base, layout, floor)) {
            boolean keyed = spawner.equals(keySpawner);
            if (keyed) setBlock(level, spawner.m_7495_(), Blocks.f_50706_.m_49966_(), 3);
            placeSpawner(level, spawner, random, tier, keyed);
        }
    }

    /**
     * Direction from (x, z) back toward the origin along the larger axis, with ties going to z:
     * (12, 0) gives WEST, (0, -12) gives SOUTH and (5, 5) gives NORTH.
     */
    private static Direction inwardFacing(int x, int z) {
        if (Math.abs(x) > Math.abs(z)) return x > 0 ? Direction.WEST : Direction.EAST;
        return z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * Places both halves with the same facing and opposite chest types, pedestals first. Which
     * half is LEFT depends on whether the left-to-right direction, derived from the x/z
     * difference, equals a direction derived from facing.
     */
    private static void placeDoubleChest(ServerLevelAccessor level, BlockPos leftPos,
                                         BlockPos rightPos, Direction facing,
                                         ResourceLocation lootTable,
                                         RandomSource random, BlockState pedestal) {
        setBlock(level, leftPos.m_7495_(), pedestal, 3);
        setBlock(level, rightPos.m_7495_(), pedestal, 3);
        Direction right = Direction.m_122372_(
            rightPos.m_123341_() - leftPos.m_123341_(), 0.0f,
            rightPos.m_123343_() - leftPos.m_123343_());
        ChestType leftType = right == facing.m_122427_() ? ChestType.LEFT : ChestType.RIGHT;
        ChestType rightType = leftType == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT;
        BlockState leftState = Blocks.f_50087_.m_49966_()
            .m_61124_(ChestBlock.f_51478_, facing).m_61124_(ChestBlock.f_51479_, leftType);
        BlockState rightState = Blocks.f_50087_.m_49966_()
            .m_61124_(ChestBlock.f_51478_, facing).m_61124_(ChestBlock.f_51479_, rightType);
        // Bounds are checked before writing; a half outside the active box is neither written nor
        // seeded. random is drawn only for halves that are inside and hold a chest block entity,
        // one draw each, left then right.
        boolean placeLeft = isInsideActiveBounds(leftPos);
        boolean placeRight = isInsideActiveBounds(rightPos);
        setBlock(level, leftPos, leftState, 2);
        setBlock(level, rightPos, rightState, 2);
        setBlock(level, leftPos, leftState, 2);
        if (placeLeft && level.m_7702_(leftPos) instanceof ChestBlockEntity chest)
            chest.m_59626_(lootTable, random.m_188505_());
        if (placeRight && level.m_7702_(rightPos) instanceof ChestBlockEntity chest)
            chest.m_59626_(lootTable, random.m_188505_());
    }

    /**
     * Returns outside the active box without drawing from random. Otherwise it picks the mob type
     * for tier and overrides five spawner tag values: player range 8, at most 4 nearby, 2 per
     * spawn, and a delay of 300 to 600 ticks.
     */
    private static void placeSpawner(ServerLevelAccessor level, BlockPos pos,
                                     RandomSource random, int tier, boolean keySpawner) {
        if (!isInsideActiveBounds(pos)) return;
        setBlock(level, pos, Blocks.f_50085_.m_49966_(), 3);
        if (!(level.m_7702_(pos) instanceof SpawnerBlockEntity spawner)) return;
        spawner.m_252803_(selectSpawnerEntity(random, tier), random);
        CompoundTag baseTag = spawner.m_187480_();
        baseTag.m_128376_("RequiredPlayerRange", (short) 8);
        baseTag.m_128376_("MaxNearbyEntities", (short) 4);
        baseTag.m_128376_("SpawnCount", (short) 2);
        baseTag.m_128376_("MinSpawnDelay", (short) 300);
        baseTag.m_128376_("MaxSpawnDelay", (short) 600);
        spawner.m_142466_(baseTag);
        // Keyed status is stored in the block entity's persistent data under RebattledKeySpawner
        // and is written as false for ordinary spawners.
        spawner.getPersistentData().m_128379_("RebattledKeySpawner", keySpawner);
        spawner.m_6596_();
    }

    /**
     * Parses id=weight entries from the tier's pool and makes a weighted pick. For the pool [a=3,
     * b=1] the total is 4: a draw of 0 to 2 picks a, and a draw of 3 passes a (3 - 3 = 0) and
     * picks b.
     */
    private static EntityType<?> selectSpawnerEntity(RandomSource random, int tier) {
        List<WeightedEntity> valid = new ArrayList<>();
        int totalWeight = 0;
        for (String entry : ClassicTowersConfig.dreadspireSpawnerPool(tier)) {
            // Because lastIndexOf is used, only the text after the last '=' is the weight; an
            // entry with no '=', or one that starts with it, is skipped without a warning.
            int separator = entry.lastIndexOf('=');
            if (separator <= 0) continue;
            ResourceLocation id = ResourceLocation.m_135820_(entry.substring(0, separator).trim());
            int weight;
            try {
                weight = Integer.parseInt(entry.substring(separator + 1).trim());
            } catch (NumberFormatException ignored) {
                warnInvalidSpawnerEntry(entry);
                continue;
            }
            // An id that is null, unregistered or the excluded type, or an entry with a weight
            // below 1, is warned about once and skipped.
            EntityType<?> type = id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id) ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type == null || type == EntityType.f_20532_ || weight < 1) {
                warnInvalidSpawnerEntry(entry);
                continue;
            }
            valid.add(new WeightedEntity(type, weight));
            totalWeight += weight;
        }
        // Each kept weight is at least 1, so totalWeight is positive unless the int sum wraps
        // negative. In either case the fallback type is returned, and this warning is logged on
        // every call.
        if (valid.isEmpty() || totalWeight <= 0) {
            LOGGER.warn("Dreadspire spawner tier {} has no valid entries; using minecraft:zombie", tier);
            return EntityType.f_20501_;
        }
        int selected = random.m_188503_(totalWeight);
        for (WeightedEntity entry : valid) {
            selected -= entry.weight();
            if (selected < 0) return entry.type();
        }
        return valid.get(valid.size() - 1).type();
    }

    /**
     * Set.add returns false for an entry already present, which suppresses repeated warnings.
     */
    private static void warnInvalidSpawnerEntry(String entry) {
        if (WARNED_SPAWNER_ENTRIES.add(entry)) {
            LOGGER.warn("Ignoring invalid or unavailable Dreadspire spawner entry: {}", entry);
        }
    }

    /**
     * Pairs a resolved type with its positive weight for the pick loop.
     */
    private record WeightedEntity(EntityType<?> type, int weight) {}

    /**
     * A band three blocks radially by three tangentially that turns 7° per block of height, plus a
     * doorway and a landing at each slab from y 8 to 96.
     */
    private static void buildSpiralRamp(ServerLevelAccessor level, BlockPos base,
                                        DreadspireMutation mutation) {
        Set<BlockPos> ramp = new HashSet<>();
        // The angle is 90° + 7° · y, so y = 1 sits at 97° and each 8-block floor turns the ramp
        // 56°; the HashSet drops cells that rounding maps to the same position.
        for (int y = 1; y <= HEIGHT; y++) {
            double angle = Math.toRadians(90.0D + y * 7.0D);
            double rx = Math.cos(angle), rz = Math.sin(angle);
            double tx = -rz, tz = rx;
            for (int distance = RADIUS - 7; distance <= RADIUS - 5; distance++) {
                for (int side = -1; side <= 1; side++) {
                    int x = (int) Math.round(rx * distance + tx * side);
                    int z = (int) Math.round(rz * distance + tz * side);
                    ramp.add(base.m_7918_(x, y, z));
                }
            }
        }
        // Every ramp block is placed before any clearing, and clearing skips cells that are
        // themselves ramp, so head room cleared for one level cannot erase a ramp block of a
        // higher level.
        for (BlockPos pos : ramp) setBlock(level, pos, mutation.accent(), 2);
        for (BlockPos pos : ramp) {
            for (int up = 1; up <= 2; up++) {
                BlockPos clear = pos.m_6630_(up);
                if (!ramp.contains(clear)) setBlock(level, clear, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        for (int floor = 1; floor <= FLOORS; floor++) {
            int y = floor * FLOOR_HEIGHT;
            double angle = Math.toRadians(90.0D + y * 7.0D);
            double rx = Math.cos(angle), rz = Math.sin(angle);
            double tx = -rz, tz = rx;
            // The doorway follows the ramp at y - 1, reaching one block further in (distance 9 to
            // 12), and clears from the slab itself up to y + 3, which opens the hole through the
            // slab.
            double previousAngle = Math.toRadians(90.0D + (y - 1) * 7.0D);
            double px = Math.cos(previousAngle), pz = Math.sin(previousAngle);
            double ptx = -pz, ptz = px;
            Set<BlockPos> doorway = new HashSet<>();
            for (int distance = RADIUS - 8; distance <= RADIUS - 5; distance++) {
                for (int side = -1; side <= 1; side++) {
                    int x = (int) Math.round(px * distance + ptx * side);
                    int z = (int) Math.round(pz * distance + ptz * side);
                    BlockPos openFloor = base.m_7918_(x, y, z);
                    doorway.add(openFloor);
                    for (int clear = 0; clear <= 3; clear++)
                        setBlock(level, openFloor.m_6630_(clear), Blocks.f_50016_.m_49966_(), 2);
                }
            }
            // The landing runs from distance 4 to 12 and is five wide at the angle for y. It skips
            // doorway cells so it does not plug the hole just opened, and three layers of head
            // room are cleared above it.
            for (int distance = RADIUS - 13; distance <= RADIUS - 5; distance++) {
                for (int side = -2; side <= 2; side++) {
                    int x = (int) Math.round(rx * distance + tx * side);
                    int z = (int) Math.round(rz * distance + tz * side);
                    BlockPos stepOrLanding = base.m_7918_(x, y, z);
                    if (!doorway.contains(stepOrLanding))
                        setBlock(level, stepOrLanding, mutation.accent(), 2);
                    for (int up = 1; up <= 3; up++)
                        setBlock(level, stepOrLanding.m_6630_(up), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Each floor's flight belongs to tower floor % 5 and climbs 8 steps, from y + 1 to y + 8,
     * along x: eastward on even floors and westward on odd ones, three wide at tower z + 3 to + 5.
     * Floor 0 uses tower (0, 0) and runs from x = -4 at y 1 to x = 3 at y 8.
     */
    private static void buildGigaRotatingStairFlights(ServerLevelAccessor level, BlockPos base,
                                                      DreadspireMutation mutation) {
        for (int floor = 0; floor < FLOORS; floor++) {
            int[] tower = GIGA_TOWER_CENTERS[floor % GIGA_TOWER_CENTERS.length];
            int baseY = floor * FLOOR_HEIGHT;
            boolean movingEast = floor % 2 == 0;
            Direction facing = movingEast ? Direction.EAST : Direction.WEST;
            for (int step = 1; step <= FLOOR_HEIGHT; step++) {
                int x = movingEast ? -5 + step : 5 - step;
                for (int side = -1; side <= 1; side++) {
                    BlockPos stair = base.m_7918_(tower[0] + x, baseY + step, tower[1] + 4 + side);
                    // Fills the column under each step with accent from baseY + 1 up to just below
                    // the step, so step 1 gets no fill and step 8 gets seven blocks.
                    for (int y = baseY + 1; y < baseY + step; y++)
                        setBlock(level, new BlockPos(stair.m_123341_(), base.m_123342_() + y, stair.m_123343_()), mutation.accent(), 2);
                    setBlock(level, stair, Blocks.f_152590_.m_49966_().m_61124_(StairBlock.f_56841_, facing), 3);
                    for (int clear = 1; clear <= 3; clear++)
                        setBlock(level, stair.m_6630_(clear), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Clears x -1..1, y 1 to 4, z 16 and 17: the south part of the spiral's wall band, where x² +
     * z² is 256 or more.
     */
    private static void buildSpiralEntrance(ServerLevelAccessor level, BlockPos base) {
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 4; y++) {
                for (int z = RADIUS - 1; z <= RADIUS; z++) {
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * The same opening under the south-west tower, centred at (-10, 10), through z 16 and 17.
     */
    private static void buildGigaEntrance(ServerLevelAccessor level, BlockPos base) {
        for (int x = -11; x <= -9; x++) {
            for (int y = 1; y <= 4; y++) {
                for (int z = RADIUS - 1; z <= RADIUS; z++) {
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * The same pad pattern as buildStabilizerMarkers, centred on towers 3, 2 and 0 at floors 3, 7
     * and 10. stabilizerPositions repeats these tables, so the two must change together.
     */
    private static void buildGigaStabilizerMarkers(ServerLevelAccessor level, BlockPos base,
                                                   DreadspireMutation mutation) {
        int[] markerFloors = {3, 7, 10};
        int[] towerIndexes = {3, 2, 0};
        for (int i = 0; i < markerFloors.length; i++) {
            int[] tower = GIGA_TOWER_CENTERS[towerIndexes[i]];
            int y = markerFloors[i] * FLOOR_HEIGHT + 1;
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++)
                    setBlock(level, base.m_7918_(tower[0] + x, y, tower[1] + z), mutation.accent(), 2);
            }
            setBlock(level, base.m_7918_(tower[0], y + 1, tower[1]), Blocks.f_50724_.m_49966_(), 3);
        }
    }

    /**
     * Twelve layers above HEIGHT, each a three-block radial strip at angle 18° · y. The radius
     * shrinks one per layer from 13 to a minimum of 3, so y 97 uses radius 13 and y 108 uses
     * radius 3.
     */
    private static void buildSpiralCrown(ServerLevelAccessor level, BlockPos base,
                                         DreadspireMutation mutation) {
        for (int y = HEIGHT + 1; y <= HEIGHT + 12; y++) {
            double angle = Math.toRadians(y * 18.0D);
            int radius = Math.max(3, (RADIUS - 3) - (y - HEIGHT));
            for (int side = -1; side <= 1; side++) {
                int x = (int) Math.round(Math.cos(angle) * (radius + side));
                int z = (int) Math.round(Math.sin(angle) * (radius + side));
                setBlock(level, base.m_7918_(x, y, z), mutation.accent(), 2);
            }
        }
    }

    /**
     * Each tower gets a spike above HEIGHT: 12 layers for the middle tower and 8 to 11 for corners
     * 1 to 4. The strip along x is 5 wide for the first three layers, 3 wide for the next three,
     * then a single block.
     */
    private static void buildGigaCrown(ServerLevelAccessor level, BlockPos base,
                                       DreadspireMutation mutation) {
        for (int index = 0; index < GIGA_TOWER_CENTERS.length; index++) {
            int[] tower = GIGA_TOWER_CENTERS[index];
            int height = index == 0 ? 12 : 7 + index;
            for (int y = HEIGHT + 1; y <= HEIGHT + height; y++) {
                int radius = Math.max(0, 2 - (y - HEIGHT - 1) / 3);
                for (int x = -radius; x <= radius; x++)
                    setBlock(level, base.m_7918_(tower[0] + x, y, tower[1]), mutation.accent(), 2);
            }
        }
    }

    /**
     * A cell is inside if it lies within radius 7 of any tower centre (squared distance ≤ 49) or
     * on a diagonal bridge, where |x| and |z| differ by at most 2 and both are at most 10. (5, 5)
     * is 50 from both (0, 0) and (10, 10) but is kept by the bridge test; (17, 10) is exactly 49
     * from (10, 10).
     */
    private static boolean isGigaFootprint(int x, int z) {
        for (int[] tower : GIGA_TOWER_CENTERS) {
            int dx = x - tower[0];
            int dz = z - tower[1];
            if (dx * dx + dz * dz <= 49) return true;
        }
        return Math.abs(Math.abs(x) - Math.abs(z)) <= 2
            && Math.abs(x) <= RADIUS - 7 && Math.abs(z) <= RADIUS - 7;
    }

    /**
     * A cell is wall when any of its four neighbours is outside the giga footprint, so walls trace
     * both the disc and the bridge outlines.
     */
    private static boolean isGigaOuterWall(int x, int z) {
        return !isGigaFootprint(x - 1, z) || !isGigaFootprint(x + 1, z)
            || !isGigaFootprint(x, z - 1) || !isGigaFootprint(x, z + 1);
    }

    /**
     * The centre column, from y 1 to HEIGHT + 4, changes material in five bands by y · 5 / 97:
     * band 0 up to y 19, band 1 from 20, 2 from 39, 3 from 59 and 4 from 78; the min keeps y 97 to
     * 100 in band 4.
     */
    private static void buildCoreShaft(ServerLevelAccessor level, BlockPos base,
                                       DreadspireMutation mutation) {
        for (int y = 1; y <= HEIGHT + 4; y++) {
            int stage = Math.min(4, y * 5 / (HEIGHT + 1));
            BlockState energy = switch (stage) {
                case 0 -> Blocks.f_50147_.m_49966_();
                case 1 -> Blocks.f_50204_.m_49966_();
                case 2 -> Blocks.f_50148_.m_49966_();
                case 3 -> Blocks.f_50214_.m_49966_();
                default -> Blocks.f_50210_.m_49966_();
            };
            setBlock(level, base.m_7918_(0, y, 0), energy, 2);
            // Four corner posts at (±3, ±3) take the focus block wherever y mod 8 = 4, midway
            // between slabs, and the accent elsewhere.
            for (int x : new int[] { -3, 3 }) {
                for (int z : new int[] { -3, 3 }) {
                    setBlock(level, base.m_7918_(x, y, z), y % FLOOR_HEIGHT == 4
                        ? mutation.focus() : mutation.accent(), 2);
                }
            }
        }
        // Thirteen bars, one per slab from y 0 to 96, run along x on even floors and along z on
        // odd ones, skipping the centre so the energy column stays intact.
        for (int floor = 0; floor <= FLOORS; floor++) {
            int y = floor * FLOOR_HEIGHT;
            boolean horizontal = floor % 2 == 0;
            for (int offset = -3; offset <= 3; offset++) {
                int x = horizontal ? offset : 0;
                int z = horizontal ? 0 : offset;
                if (x != 0 || z != 0) setBlock(level, base.m_7918_(x, y, z), mutation.accent(), 2);
            }
        }
    }

    /**
     * Fills down to 18 below base under each footprint column. Layer y = 0 is always written;
     * lower layers are written only where the existing block passes the emptiness test or the
     * fluid-state test in the condition is false. Layers with y divisible by 5 (0, -5, -10, -15)
     * use the accent.
     */
    private static void buildFoundation(ServerLevelAccessor level, BlockPos base,
                                        DreadspireMutation mutation,
                                        DreadspireLayout layout) {
        for (int x = minLocalX(base, -RADIUS); x <= maxLocalX(base, RADIUS); x++) {
            for (int z = minLocalZ(base, -RADIUS); z <= maxLocalZ(base, RADIUS); z++) {
                if (!isLayoutFootprint(layout, x, z)) continue;
                for (int y = minLocalY(base, -18); y <= maxLocalY(base, 0); y++) {
                    BlockPos p = base.m_7918_(x, y, z);
                    if (!isInsideActiveBounds(p)) continue;
                    if (y == 0 || level.m_8055_(p).m_60795_() || !level.m_6425_(p).m_76178_())
                        setBlock(level, p, y % 5 == 0 ? mutation.accent() : Blocks.f_152589_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Puts the relay block at emergencyRelayPosition, (0, 49, 6) from base, one layer above floor
     * 6's slab at y 48, along with an accent block.
     */
    private static void buildEmergencyRelay(ServerLevelAccessor level, BlockPos base,
                                            DreadspireMutation mutation) {
        BlockPos relay = emergencyRelayPosition(base);
        setBlock(level, relay.m_7495_(), mutation.accent(), 3);
        setBlock(level, relay, Blocks.f_50729_.m_49966_(), 3);
    }

    /**
     * Clears x -2..2, y 1 to 5, z 13 to 15 through the citadel's south wall at z 15, where the
     * breach strip of isFootprint ends.
     */
    private static void buildBreach(ServerLevelAccessor level, BlockPos base) {
        for (int x = -2; x <= 2; x++) {
            for (int y = 1; y <= 5; y++)
                for (int z = RADIUS - 4; z <= RADIUS - 2; z++)
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * A ladder runs at (0, y, 12) from y 1 to HEIGHT against a backing column at z 13. At every
     * slab y it clears x -1..1 at z 11, beside the ladder, from y to y + 3, so the climb can exit
     * onto each floor.
     */
    private static void buildLadderAccess(ServerLevelAccessor level, BlockPos base) {
        for (int y = 1; y <= HEIGHT; y++) {
            setBlock(level, base.m_7918_(0, y, RADIUS - 4), Blocks.f_152589_.m_49966_(), 3);
            setBlock(level, base.m_7918_(0, y, RADIUS - 5), Blocks.f_50155_.m_49966_()
                .m_61124_(LadderBlock.f_54337_, Direction.NORTH), 3);
            if (y % FLOOR_HEIGHT == 0) {
                for (int x = -1; x <= 1; x++)
                    for (int clear = 0; clear <= 3; clear++)
                        setBlock(level, base.m_7918_(x, y + clear, RADIUS - 6), Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Citadel and spiral markers on floors 3, 7 and 10, with pads at y 25, 57 and 81, at (-11,
     * -2), (11, -2) and (0, 10): a 3×3 accent pad with one block at y + 1, which
     * stabilizerPositions reports as y 26, 58 and 82.
     */
    private static void buildStabilizerMarkers(ServerLevelAccessor level, BlockPos base,
                                               DreadspireMutation mutation) {
        int[] markerFloors = {3, 7, 10};
        int[][] anchors = {{-(RADIUS - 6), -2}, {RADIUS - 6, -2}, {0, RADIUS - 7}};
        for (int index = 0; index < markerFloors.length; index++) {
            int y = markerFloors[index] * FLOOR_HEIGHT + 1;
            int x = anchors[index][0];
            int z = anchors[index][1];
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++)
                    setBlock(level, base.m_7918_(x + ox, y, z + oz), mutation.accent(), 2);
            }
            setBlock(level, base.m_7918_(x, y + 1, z), Blocks.f_50724_.m_49966_(), 3);
        }
    }

    /**
     * Three spikes centred at (0, -8), (-8, 4) and (8, 4), rising ten layers above HEIGHT. Each
     * layer is a strip along x with half-width (106 - y) / 3, so y 97 is 7 wide and y 104 to 106
     * are single blocks.
     */
    private static void buildCrown(ServerLevelAccessor level, BlockPos base, DreadspireMutation mutation) {
        for (int tower = 0; tower < 3; tower++) {
            int cx = tower == 0 ? 0 : tower == 1 ? -8 : 8;
            int cz = tower == 0 ? -8 : 4;
            for (int y = HEIGHT + 1; y <= HEIGHT + 10; y++) {
                int radius = Math.max(0, (HEIGHT + 10 - y) / 3);
                for (int x = -radius; x <= radius; x++)
                    setBlock(level, base.m_7918_(cx + x, y, cz), mutation.accent(), 2);
            }
        }
    }

    /**
     * The citadel footprint is a union of four areas: a central hall (|x| and |z| ≤ 9 with |x| +
     * |z| ≤ 16, which cuts its corners), a breach strip at |x| ≤ 5 and z 7 to 15, and west and
     * east wings at |x| 7 to 15 for z -8 to 3. (9, 7) is in the hall, while (9, 9) is out since 18
     * > 16.
     */
    public static boolean isFootprint(int x, int z) {
        boolean hall = Math.abs(x) <= RADIUS - 8 && Math.abs(z) <= RADIUS - 8
            && Math.abs(x) + Math.abs(z) <= RADIUS - 1;
        boolean breach = Math.abs(x) <= 5 && z >= RADIUS - 10 && z <= RADIUS - 2;
        boolean westWing = x >= -RADIUS + 2 && x <= -RADIUS + 10 && z >= -8 && z <= 3;
        boolean eastWing = x >= RADIUS - 10 && x <= RADIUS - 2 && z >= -8 && z <= 3;
        return hall || breach || westWing || eastWing;
    }

    /**
     * The 5×5 square around the centre column, where the body passes leave out the slab.
     */
    private static boolean isCoreShaft(int x, int z) {
        return Math.abs(x) <= 2 && Math.abs(z) <= 2;
    }

    /**
     * A cell is wall if any 4-neighbour lies outside. (9, 0) is not wall because (10, 0) is in the
     * east wing, while (9, 5) is wall because (10, 5) is outside both the hall and the wing.
     */
    private static boolean isOuterWall(int x, int z) {
        return !isFootprint(x - 1, z) || !isFootprint(x + 1, z)
            || !isFootprint(x, z - 1) || !isFootprint(x, z + 1);
    }

    /**
     * Mixes the coordinates into 0..18, with floorMod keeping negative coordinates in range.
     * Pattern 0 gives the accent (about 1 cell in 19), 1 to 3 give the first block, and anything
     * else the second: (2, 1, 0) gives 79 mod 19 = 3, the first block, and (0, 1, 1) gives 30 mod
     * 19 = 11, the second.
     */
    private static BlockState wallState(int x, int y, int z, DreadspireMutation mutation) {
        int pattern = Math.floorMod(x * 31 + y * 17 + z * 13, 19);
        if (pattern == 0 || y % FLOOR_HEIGHT == 0) return mutation.accent();
        return pattern < 4 ? Blocks.f_152594_.m_49966_() : Blocks.f_152589_.m_49966_();
    }

    /**
     * Accent on diagonal planes where x + y + z is a multiple of 11, such as (11, 0, 0) or (5, 0,
     * 6); the plain floor block elsewhere.
     */
    private static BlockState floorState(int x, int y, int z, DreadspireMutation mutation) {
        return Math.floorMod(x + z + y, 11) == 0 ? mutation.accent() : Blocks.f_152559_.m_49966_();
    }

    /**
     * Every block write in this class goes through here. Nothing is written outside the active
     * box, and a position already holding the same state instance is left alone, so rerunning a
     * band only rewrites changed blocks.
     */
    private static void setBlock(ServerLevelAccessor level, BlockPos pos, BlockState state, int flags) {
        if (!isInsideActiveBounds(pos)) return;
        if (level.m_8055_(pos) == state) return;
        level.m_7731_(pos, state, flags);
    }

    /**
     * Null bounds mean an unclipped build, so every position counts as inside.
     */
    private static boolean isInsideActiveBounds(BlockPos pos) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null || bounds.m_71051_(pos);
    }

    /**
     * Converts the box edge read here into an offset from base and narrows the requested local
     * limit to it. With base x 100 and a box edge at x 96, the start becomes max(-17, -4) = -4.
     * The other five helpers do the same for the remaining edges.
     */
    private static int minLocalX(BlockPos base, int local) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null ? local : Math.max(local, bounds.m_162395_() - base.m_123341_());
    }

    private static int maxLocalX(BlockPos base, int local) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null ? local : Math.min(local, bounds.m_162399_() - base.m_123341_());
    }

    private static int minLocalY(BlockPos base, int local) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null ? local : Math.max(local, bounds.m_162396_() - base.m_123342_());
    }

    private static int maxLocalY(BlockPos base, int local) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null ? local : Math.min(local, bounds.m_162400_() - base.m_123342_());
    }

    private static int minLocalZ(BlockPos base, int local) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null ? local : Math.max(local, bounds.m_162398_() - base.m_123343_());
    }

    private static int maxLocalZ(BlockPos base, int local) {
        BoundingBox bounds = ACTIVE_WORLDGEN_BOUNDS.get();
        return bounds == null ? local : Math.min(local, bounds.m_162401_() - base.m_123343_());
    }

    /**
     * Positions of the block placed on each stabilizer pad, in the order floors 3, 7, 10. They
     * must match buildStabilizerMarkers and buildGigaStabilizerMarkers; spiral shares the citadel
     * list because buildSpiral uses buildStabilizerMarkers.
     */
    public static List<BlockPos> stabilizerPositions(BlockPos base, DreadspireLayout layout) {
        if (layout == DreadspireLayout.GIGA) {
            int[] markerFloors = {3, 7, 10};
            int[] towerIndexes = {3, 2, 0};
            List<BlockPos> positions = new ArrayList<>();
            for (int index = 0; index < markerFloors.length; index++) {
                int[] tower = GIGA_TOWER_CENTERS[towerIndexes[index]];
                positions.add(base.m_7918_(tower[0], markerFloors[index] * FLOOR_HEIGHT + 2, tower[1]));
            }
            return positions;
        }
        return List.of(
            base.m_7918_(-(RADIUS - 6), 26, -2),
            base.m_7918_(RADIUS - 6, 58, -2),
            base.m_7918_(0, 82, RADIUS - 7));
    }

    /**
     * Spiral uses the full disc of radius 17; any layout other than GIGA or SPIRAL uses the
     * citadel footprint.
     */
    public static boolean isLayoutFootprint(DreadspireLayout layout, int x, int z) {
        if (layout == DreadspireLayout.GIGA) return isGigaFootprint(x, z);
        if (layout == DreadspireLayout.SPIRAL) return x * x + z * z <= RADIUS * RADIUS;
        return isFootprint(x, z);
    }

    /**
     * The same position for every layout; with 12 floors it sits at y 49.
     */
    public static BlockPos emergencyRelayPosition(BlockPos base) {
        return base.m_7918_(0, FLOORS * 4 + 1, RADIUS - 11);
    }

    /**
     * Empty for negative floors and for floor 11 and above, matching the floors that get no
     * spawners; spawners sit one layer above the slab.
     */
    public static List<BlockPos> spawnerPositions(BlockPos base, DreadspireLayout layout,
                                                  int floor) {
        if (floor < 0 || floor >= FLOORS - 1) return List.of();
        int y = floor * FLOOR_HEIGHT + 1;
        // Citadel: four spawners, at (±8, y, -3) and (±8, y, 5).
        if (layout == DreadspireLayout.CITADEL) {
            return List.of(base.m_7918_(-(RADIUS - 9), y, -(RADIUS - 14)),
                           base.m_7918_(RADIUS - 9, y, -(RADIUS - 14)),
                           base.m_7918_(-(RADIUS - 9), y, RADIUS - 12),
                           base.m_7918_(RADIUS - 9, y, RADIUS - 12));
        }
        // Giga: two spawners, at x ± 2, in each of the four towers other than this floor's stair
        // tower, eight in all.
        if (layout == DreadspireLayout.GIGA) {
            int stairTower = floor % GIGA_TOWER_CENTERS.length;
            List<BlockPos> positions = new ArrayList<>(8);
            for (int index = 0; index < GIGA_TOWER_CENTERS.length; index++) {
                if (index == stairTower) continue;
                int[] tower = GIGA_TOWER_CENTERS[index];
                positions.add(base.m_7918_(tower[0] - 2, y, tower[1]));
                positions.add(base.m_7918_(tower[0] + 2, y, tower[1]));
            }
            return List.copyOf(positions);
        }
        // Spiral: six spawners at radius 10 around the angle opposite the mid-floor ramp, spread
        // ±20°, ±60° and ±100°.
        double startAngle = Math.toRadians(90.0D + (floor * FLOOR_HEIGHT + 4) * 7.0D);
        double angle = startAngle + Math.PI;
        int[] offsets = {-100, -60, -20, 20, 60, 100};
        List<BlockPos> positions = new ArrayList<>(offsets.length);
        for (int offset : offsets) {
            double a = angle + Math.toRadians(offset);
            positions.add(base.m_7918_((int) Math.round(Math.cos(a) * (RADIUS - 7)), y,
                (int) Math.round(Math.sin(a) * (RADIUS - 7))));
        }
        return List.copyOf(positions);
    }

    /**
     * A deterministic pick among spawnerPositions, so placeFloorSpawners and any other caller with
     * the same base, layout and floor get the same key spawner. Returns base itself when the floor
     * has no spawners.
     */
    public static BlockPos keySpawnerPosition(BlockPos base, DreadspireLayout layout,
                                              int floor) {
        List<BlockPos> positions = spawnerPositions(base, layout, floor);
        if (positions.isEmpty()) return base;
        // Mixes the packed base with the layout at bit 44 and the floor times a fixed odd
        // multiplier, then folds the high half into the low half; floorMod keeps the index
        // non-negative.
        long mixed = base.m_121878_() ^ ((long) layout.ordinal() << 44)
            ^ ((long) floor * 0x9E3779B97F4A7C15L);
        int index = Math.floorMod((int) (mixed ^ (mixed >>> 32)), positions.size());
        return positions.get(index);
    }

    /**
     * Floors 2, 5 and 8 each get one keyed spawner; all of them are below the spawner-free top
     * floor.
     */
    public static boolean isKeyFloor(int floor) {
        return floor == 2 || floor == 5 || floor == 8;
    }

    /**
     * Floors 3, 6 and 9, each just above a key floor; nothing in this class builds anything for
     * them.
     */
    public static boolean isGuardianFloor(int floor) {
        return floor == 3 || floor == 6 || floor == 9;
    }

    /**
     * There is no floor range check, so any floor gives positions at floor * 8 + 1. Giga: one
     * position per tower except floor % 5, pulled two blocks toward the origin on each nonzero
     * axis, so (10, -10) gives (8, -8) and the middle tower gives (2, 0).
     */
    public static List<BlockPos> guardianSpawnPositions(BlockPos base, DreadspireLayout layout,
                                                        int floor) {
        int y = floor * FLOOR_HEIGHT + 1;
        if (layout == DreadspireLayout.GIGA) {
            int omitted = floor % GIGA_TOWER_CENTERS.length;
            List<BlockPos> positions = new ArrayList<>(4);
            for (int index = 0; index < GIGA_TOWER_CENTERS.length; index++) {
                if (index == omitted) continue;
                int[] tower = GIGA_TOWER_CENTERS[index];
                int inwardX = tower[0] == 0 ? 2 : tower[0] - Integer.signum(tower[0]) * 2;
                int inwardZ = tower[1] == 0 ? 0 : tower[1] - Integer.signum(tower[1]) * 2;
                positions.add(base.m_7918_(inwardX, y, inwardZ));
            }
            return List.copyOf(positions);
        }
        // Spiral: two positions at radius 6, 0.55 radians either side of the angle opposite the
        // mid-floor ramp, and one at radius 3 on that angle.
        if (layout == DreadspireLayout.SPIRAL) {
            double start = Math.toRadians(90.0D + (floor * FLOOR_HEIGHT + 4) * 7.0D);
            double opposite = start + Math.PI;
            return List.of(
                base.m_7918_((int) Math.round(Math.cos(opposite - 0.55D) * 6), y,
                    (int) Math.round(Math.sin(opposite - 0.55D) * 6)),
                base.m_7918_((int) Math.round(Math.cos(opposite + 0.55D) * 6), y,
                    (int) Math.round(Math.sin(opposite + 0.55D) * 6)),
                base.m_7918_((int) Math.round(Math.cos(opposite) * 3), y,
                    (int) Math.round(Math.sin(opposite) * 3)));
        }
        // Citadel: (-5, 1), (5, 1) and (0, 6) on the x/z plane.
        return List.of(base.m_7918_(-5, y, 1), base.m_7918_(5, y, 1), base.m_7918_(0, y, 6));
    }

    /**
     * Re-rolls the mob type of an existing spawner from the same weighted pool, leaving its tag
     * values untouched. The seed is combined with the packed position, so spawners given one seed
     * can still differ. There is no bounds check, and a position without a spawner block entity is
     * ignored.
     */
    public static void retuneSpawner(ServerLevel level, BlockPos position, int tier,
                                     long seed) {
        if (!(level.m_7702_(position) instanceof SpawnerBlockEntity spawner)) return;
        RandomSource random = RandomSource.m_216335_(seed ^ position.m_121878_());
        spawner.m_252803_(selectSpawnerEntity(random, tier), random);
        spawner.m_6596_();
    }

    private DreadspireBuilder() {}
}
