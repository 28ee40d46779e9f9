/*
 * Writes a fixed multi-room tower around base, one vertical slice at a time. buildSlice stores a
 * thread-local box for the slice, and every block write goes through setBlock, which drops
 * positions outside that box. buildInternal then runs a fixed list of stages, and later stages
 * overwrite earlier ones: a solid fill and hollow shells come first, then carved and furnished
 * rooms, stairs and corridors, then an inner liner, and last the spawners and loot chests. Spawner
 * mobs come from a weighted pool per zone, and chests get loot tables by tier, both taken from
 * ClassicTowersConfig. The coordinates passed to the build helpers are offsets from base.
 */
package dev.ahmet.classictowers.tower;

import com.mojang.logging.LogUtils;

import dev.ahmet.classictowers.ClassicTowersConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public final class ChaoticTowerBuilder {
    /**
     * Local extents. x and z run from -RADIUS to RADIUS, which is 45 blocks, and y runs from MIN_Y
     * to MAX_Y. The solid fill, the outer shell and the liner are all sized from these.
     */
    public static final int RADIUS = 22;
    public static final int MIN_Y = -28;
    public static final int MAX_Y = 76;
    public static final int HEIGHT = 76;

    private static final Logger LOGGER = LogUtils.getLogger();
    // World-gen bounds are thread-confined and always restored in finally.
    private static final ThreadLocal<BoundingBox> ACTIVE_BOUNDS = new ThreadLocal<>();
    /**
     * Holds the spawner entries that have already been logged. The set is static and concurrent,
     * so each distinct entry string warns once for the life of the process, across threads.
     */
    private static final Set<String> WARNED_ENTRIES = ConcurrentHashMap.newKeySet();

    /**
     * Builds only the part of the tower whose y lies between base's y plus minRelativeY and base's
     * y plus maxRelativeY, across the full 45 by 45 footprint. The box must be set before
     * buildInternal runs, because every loop bound and every write reads it.
     */
    public static void buildSlice(ServerLevelAccessor level, BlockPos base, int minRelativeY, int maxRelativeY) {
        ACTIVE_BOUNDS.set(new BoundingBox(
                base.m_123341_() - RADIUS,
                base.m_123342_() + minRelativeY,
                base.m_123343_() - RADIUS,
                base.m_123341_() + RADIUS,
                base.m_123342_() + maxRelativeY,
                base.m_123343_() + RADIUS));
        try {
            buildInternal(level, base);
        } finally {
            ACTIVE_BOUNDS.remove();
        }
    }

    /**
     * Stage order matters because each stage writes over what the earlier ones left. buildVolumes
     * must come first, since it resets the whole footprint. The liner runs after all carving, so
     * only the entrance stays open through it. Encounter content runs last, so no later carve
     * removes a spawner or chest. buildIntegrationCoreAndVault runs after
     * buildNonlinearRouteNetwork, so where their regions overlap, the core's walls and floors win.
     */
    private static void buildInternal(ServerLevelAccessor level, BlockPos base) {
        buildVolumes(level, base);
        buildEntrance(level, base);
        buildOuterDescent(level, base);
        buildDepthArena(level, base);
        buildCoreHelix(level, base);
        buildMazeTrial(level, base);
        buildFoundryTrial(level, base);
        buildPrisonTrial(level, base);
        buildCrownAndReturn(level, base);
        buildObservationLab(level, base);
        buildExperimentGallery(level, base);
        buildNonlinearRouteNetwork(level, base);
        buildIntegrationCoreAndVault(level, base);
        buildAntiCheeseLiner(level, base);
        buildEncounterContent(level, base);
    }

    /**
     * Resets the footprint to a solid fill, then lays the outer shell and one hollow box per area.
     * Each buildBoxShell clears its own interior, so a box listed later reopens any overlap with
     * an earlier box and redraws its own faces there. The two optional states are looked up once
     * here and reused for several boxes.
     */
    private static void buildVolumes(ServerLevelAccessor level, BlockPos base) {
        // Blocks from optional mods, with vanilla fallbacks when the mod is absent.
        BlockState recoveredWall = optionalBlockState("iceandfire:crackled_stone", Blocks.f_152589_);
        BlockState recoveredPanel = optionalBlockState("rechiseled:purpur_bricks_connecting", Blocks.f_50492_);

        // Fills every position first, so any spot that no later stage touches stays solid.
        fillBedrockCore(level, base);
        buildBoundaryShell(level, base, -RADIUS, MIN_Y, -RADIUS, RADIUS, MAX_Y, RADIUS, recoveredWall);

        buildBoxShell(level, base, -18, MIN_Y, -18, 18, 0, 18,
                Blocks.f_152589_.m_49966_()); // outer descent + depth arena
        buildBoxShell(level, base, -RADIUS, 0, -RADIUS, RADIUS, 14, RADIUS,
                Blocks.f_152555_.m_49966_()); // entrance level
        buildBoxShell(level, base, -11, 14, -11, 11, 66, 11,
                Blocks.f_152559_.m_49966_()); // core
        buildBoxShell(level, base, 10, 35, -12, 22, 45, 12,
                Blocks.f_50735_.m_49966_()); // maze
        buildBoxShell(level, base, -22, 45, -12, -10, 55, 12,
                Blocks.f_50730_.m_49966_()); // foundry
        buildBoxShell(level, base, -12, 55, -22, 12, 66, -10,
                Blocks.f_152593_.m_49966_()); // prison
        buildBoxShell(level, base, -16, 65, -16, 16, 76, 16,
                Blocks.f_220863_.m_49966_()); // crown

        // Overlaps the core box from y 14 to 21. Because it comes later in the list, it clears and
        // re-walls that overlap.
        buildBoxShell(level, base, -12, 8, -12, 12, 21, 12,
                Blocks.f_220863_.m_49966_()); // integration core
        buildBoxShell(level, base, -16, 28, -2, -12, 66, 2,
                Blocks.f_50080_.m_49966_()); // return shaft
        buildBoxShell(level, base, -22, 27, -10, -10, 38, 10,
                recoveredWall); // observation lab
        buildBoxShell(level, base, -12, 19, 10, 12, 30, 22,
                recoveredPanel); // experiment gallery
        buildBoxShell(level, base, -10, 0, -22, 10, 9, -10,
                Blocks.f_50443_.m_49966_()); // integration vault + route network
    }

    /**
     * The x and z loops are not clipped to the active box; setBlock discards the positions outside
     * it. Only the slice's y range is visited.
     */
    private static void fillBedrockCore(ServerLevelAccessor level, BlockPos base) {
        for (int y = minLocalY(base, MIN_Y); y <= maxLocalY(base, MAX_Y); y++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                for (int x = -RADIUS; x <= RADIUS; x++) {
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50752_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Writes only the six faces of the box and leaves the interior untouched. The face test
     * compares against the requested minX through maxZ, not the clipped loop limits. So where a
     * slice cuts through the box, the cut plane is not treated as a face.
     */
    private static void buildBoundaryShell(ServerLevelAccessor level, BlockPos base, int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ, BlockState wall) {
        for (int y = minLocalY(base, minY); y <= maxLocalY(base, maxY); y++) {
            for (int z = minLocalZ(base, minZ); z <= maxLocalZ(base, maxZ); z++) {
                for (int x = minLocalX(base, minX); x <= maxLocalX(base, maxX); x++) {
                    if (x == minX || x == maxX || z == minZ || z == maxZ || y == minY || y == maxY) {
                        setBlock(level, base.m_7918_(x, y, z), variedWall(wall, x, y, z), 2);
                    }
                }
            }
        }
    }

    /**
     * Works like buildBoundaryShell, but also writes f_50016_ to every interior position, so the
     * box is hollowed as well as walled. Example: a box from -1 to 1 on every axis gets 26 face
     * writes and one interior write at (0,0,0).
     */
    private static void buildBoxShell(ServerLevelAccessor level, BlockPos base, int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ, BlockState wall) {
        for (int y = minLocalY(base, minY); y <= maxLocalY(base, maxY); y++) {
            for (int z = minLocalZ(base, minZ); z <= maxLocalZ(base, maxZ); z++) {
                for (int x = minLocalX(base, minX); x <= maxLocalX(base, maxX); x++) {
                    boolean shell = x == minX || x == maxX || z == minZ || z == maxZ || y == minY || y == maxY;
                    setBlock(level, base.m_7918_(x, y, z),
                            shell ? variedWall(wall, x, y, z) : Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Cuts a passage 5 wide and 5 high from z 18 out to RADIUS, through the shell face at z
     * RADIUS. This only works because it runs after buildVolumes. The gap that
     * buildAntiCheeseLiner leaves at x -2..2, y 1..5 must stay in line with this carve.
     */
    private static void buildEntrance(ServerLevelAccessor level, BlockPos base) {
        carveBox(level, base, -2, 1, 18, 2, 5, RADIUS);
        fillFloor(level, base, -3, 0, 17, 3, RADIUS, Blocks.f_50734_.m_49966_());

        // Landing platform just inside the entrance.
        carveBox(level, base, -14, 1, 12, 14, 5, 17);
        fillFloor(level, base, -14, 0, 12, 14, 17, Blocks.f_152555_.m_49966_());
    }

    private static void buildOuterDescent(ServerLevelAccessor level, BlockPos base) {
        // Three stair runs with landings lead down toward the depth arena.
        buildDescendingRun(level, base, 13, 1, 14, 0, -1, 7, 3);
        // The run above starts at (13,1,14). Each of its 7 steps moves one block toward negative z
        // and one block down, ending at (13,-5,8). Its lanes span x 12 to 14. This floor and the
        // carve below form the first landing.
        fillFloor(level, base, -13, -7, 6, 13, 8, Blocks.f_152559_.m_49966_());
        carveBox(level, base, -14, -6, 5, 14, -2, 9);

        // The second run goes from (-13,-6,6) to (-13,-12,0) and lands near the y -14 floor.
        buildDescendingRun(level, base, -13, -6, 6, 0, -1, 7, 3);
        fillFloor(level, base, -13, -14, -2, 13, 0, Blocks.f_50734_.m_49966_());
        carveBox(level, base, -14, -13, -3, 14, -9, 1);

        // The third run goes from (13,-13,-2) to (13,-19,-8), just above the y -21 floor at x
        // 6..14, z -11..-8.
        buildDescendingRun(level, base, 13, -13, -2, 0, -1, 7, 3);
        fillFloor(level, base, 6, -21, -11, 14, -8, Blocks.f_152559_.m_49966_());
        carveBox(level, base, 5, -20, -12, 15, -16, -7);

        // Partition walls with a gap in the middle.
        buildPartition(level, base, -6, 3);
        // The partitions sit at y -6 and y -13. Each fills five levels upward at z, with the
        // flanking layers at z-1 and z+1.
        buildPartition(level, base, -13, -5);
    }

    private static void buildDepthArena(ServerLevelAccessor level, BlockPos base) {
        fillFloor(level, base, -14, -22, -14, 14, 14, Blocks.f_152555_.m_49966_());
        carveBox(level, base, -14, -21, -14, 14, -14, 14);
        // The corner accents use Java's signed remainder. y % 3 is 0 at -21, -18 and -15, so those
        // three levels get f_50723_, and the other levels from -21 to -14 get f_152589_.
        for (int[] corner : new int[][]{{-11, -11}, {11, -11}, {-11, 11}, {11, 11}}) {
            for (int y = -21; y <= -14; y++) {
                setBlock(level, base.m_7918_(corner[0], y, corner[1]),
                        y % 3 == 0 ? Blocks.f_50723_.m_49966_() : Blocks.f_152589_.m_49966_(), 2);
            }
        }
        // A 4 by 4 patch at x 5..8, z 5..8 on y -21, one level above the arena floor at y -22.
        fillFloor(level, base, 5, -21, 5, 8, 8, Blocks.f_50734_.m_49966_());
    }

    private static void buildCoreHelix(ServerLevelAccessor level, BlockPos base) {
        for (int y = -22; y <= 65; y++) {
            for (int z = -1; z <= 1; z++) {
                for (int x = -1; x <= 1; x++) {
                    // Only the centre cell takes f_50723_, and only where y % 7 is 0. That
                    // includes negative multiples such as -21 and -14, as well as 0, 7 and up to
                    // 63.
                    BlockState core = y % 7 == 0 && x == 0 && z == 0
                            ? Blocks.f_50723_.m_49966_()
                            : Blocks.f_50080_.m_49966_();
                    setBlock(level, base.m_7918_(x, y, z), core, 2);
                }
            }
        }

        // Covers the 56 points of the radius-7 square. Each point is one block higher than the one
        // before, so the helix climbs from y -20 to y 35 in a single lap.
        List<LocalPoint> path = squarePerimeter(7);
        for (int index = 0; index < path.size(); index++) {
            LocalPoint point = path.get(index);
            // The last point has no successor, so it is paired with itself, and
            // directionFromDelta(0, 0) then gives SOUTH. For the first point, (7,7), the next
            // point is (6,7), which gives WEST.
            LocalPoint next = path.get(Math.min(index + 1, path.size() - 1));
            Direction facing = directionFromDelta(next.x - point.x, next.z - point.z);
            placeHelixStep(level, base, point.x, -20 + index, point.z, facing);
        }

        // The helix's final step arrives on this landing.
        carveBox(level, base, 6, 32, 4, 11, 39, 8);
        fillFloor(level, base, 6, 35, 4, 11, 8, Blocks.f_50734_.m_49966_());
    }

    /**
     * Walks the square's border once, starting at (radius, radius). It goes along z = radius
     * toward negative x, down the x = -radius side, back along z = -radius, then along x = radius,
     * stopping before the start. Each loop starts one past the previous corner, so no cell
     * repeats. Radius 7 gives 15 + 14 + 14 + 13 = 56 points, which is 8 × radius.
     */
    private static List<LocalPoint> squarePerimeter(int radius) {
        List<LocalPoint> points = new ArrayList<>();
        for (int x = radius; x >= -radius; x--) {
            points.add(new LocalPoint(x, radius));
        }
        for (int z = radius - 1; z >= -radius; z--) {
            points.add(new LocalPoint(-radius, z));
        }
        for (int x = -radius + 1; x <= radius; x++) {
            points.add(new LocalPoint(x, -radius));
        }
        for (int z = -radius + 1; z < radius; z++) {
            points.add(new LocalPoint(radius, z));
        }
        return points;
    }

    private static void placeHelixStep(ServerLevelAccessor level, BlockPos base, int x, int y, int z,
            Direction facing) {
        // Each step is two stairs wide, the second one shifted toward the core.
        int inwardX = Math.abs(x) >= Math.abs(z) ? -Integer.signum(x) : 0;
        int inwardZ = Math.abs(z) > Math.abs(x) ? -Integer.signum(z) : 0;
        for (int lane = 0; lane < 2; lane++) {
            BlockPos stair = base.m_7918_(x + inwardX * lane, y, z + inwardZ * lane);
            setBlock(level, stair, Blocks.f_50634_.m_49966_().m_61124_(StairBlock.f_56841_, facing), 3);
            for (int head = 1; head <= 3; head++) {
                setBlock(level, stair.m_6630_(head), Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private static void buildMazeTrial(ServerLevelAccessor level, BlockPos base) {
        fillFloor(level, base, 10, 35, -11, 21, 11, Blocks.f_50734_.m_49966_());
        carveBox(level, base, 10, 36, -11, 21, 43, 11);

        // Three bedrock partitions with staggered gaps.
        for (int x : new int[]{13, 16, 19}) {
            // The x 16 partition has its gap at z 7 and the other two have theirs at z -7, so the
            // route zigzags. Each gap is three wide; for example, x 13 skips z -8, -7 and -6.
            int gap = x == 16 ? 7 : -7;
            for (int z = -10; z <= 10; z++) {
                if (Math.abs(z - gap) <= 1) {
                    continue;
                }
                for (int y = 36; y <= 40; y++) {
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50752_.m_49966_(), 2);
                }
            }
        }

        // Cuts a pocket at x 9..12, z -9..-5 through the maze box's face at x 10. It sits beside
        // the first partition's gap around z -7.
        carveBox(level, base, 9, 36, -9, 12, 40, -5);
        // Climbs from (21,36,9) toward negative z for 10 steps, ending at (21,45,0). The lanes
        // span x 20 to 22 and the stairs face NORTH.
        buildAscendingRun(level, base, 21, 36, 9, 0, -1, 10, 3);
    }

    private static void buildFoundryTrial(ServerLevelAccessor level, BlockPos base) {
        fillFloor(level, base, -21, 45, -11, 21, 11, Blocks.f_50735_.m_49966_());
        carveBox(level, base, -21, 46, -11, 21, 53, 11);

        // Rows of hazard blocks in the floor, leaving the middle lane clear.
        for (int x = -19; x <= -11; x += 4) {
            for (int z = -9; z <= 9; z++) {
                if (Math.abs(z) > 1) {
                    setBlock(level, base.m_7918_(x, 45, z), Blocks.f_50450_.m_49966_(), 2);
                }
            }
        }

        // Columns in the foundry hall.
        for (int z = -8; z <= 8; z += 8) {
            for (int y = 46; y <= 50; y++) {
                setBlock(level, base.m_7918_(-16, y, z), Blocks.f_50184_.m_49966_(), 2);
            }
        }

        // Climbs toward positive x from (-20,46,-9) to (-11,55,-9). The lanes are at z -8 to -10
        // and the stairs face EAST.
        buildAscendingRun(level, base, -20, 46, -9, 1, 0, 10, 3);
        carveBox(level, base, -12, 54, -20, -8, 59, -8);
    }

    private static void buildPrisonTrial(ServerLevelAccessor level, BlockPos base) {
        fillFloor(level, base, -11, 55, -21, 11, -10, Blocks.f_152559_.m_49966_());
        carveBox(level, base, -11, 56, -21, 11, 64, -10);

        // Two barred rows with gaps on opposite sides.
        for (int z : new int[]{-18, -14}) {
            for (int x = -10; x <= 10; x++) {
                // The gap is recomputed for each x. The z -18 row is open at x -7..-5 and the z
                // -14 row at x 5..7, so crossing both rows takes a sideways move.
                int gap = z == -18 ? -6 : 6;
                if (Math.abs(x - gap) <= 1) {
                    continue;
                }
                for (int y = 56; y <= 60; y++) {
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50183_.m_49966_(), 2);
                }
            }
        }

        // Climbs from (0,56,-20) toward positive z to (0,65,-11). The lanes are at x -1..1 and the
        // stairs face SOUTH.
        buildAscendingRun(level, base, 0, 56, -20, 0, 1, 10, 3);
    }

    private static void buildCrownAndReturn(ServerLevelAccessor level, BlockPos base) {
        fillFloor(level, base, -15, 65, -15, 15, 15, Blocks.f_220863_.m_49966_());
        carveBox(level, base, -15, 66, -15, 15, 74, 15);

        // Corner pillars with a different cap block.
        for (int[] pillar : new int[][]{{-11, -11}, {11, -11}, {-11, 11}, {11, 11}}) {
            // Each corner pillar is f_50723_ from y 66 to 72 and is capped at y 73 with f_152490_.
            for (int y = 66; y <= 73; y++) {
                setBlock(level, base.m_7918_(pillar[0], y, pillar[1]),
                        y == 73 ? Blocks.f_152490_.m_49966_() : Blocks.f_50723_.m_49966_(), 2);
            }
        }

        // Enclosed fluid column running from the crown down to the observation lab.
        for (int y = 29; y <= 65; y++) {
            // The column's top cell at y 65 replaces the crown floor cell there, because the floor
            // was written earlier in this method.
            setBlock(level, base.m_7918_(-14, y, 0), Blocks.f_49990_.m_49966_(), 3);
            setBlock(level, base.m_7918_(-15, y, 0), Blocks.f_50183_.m_49966_(), 2);
            setBlock(level, base.m_7918_(-13, y, 0), Blocks.f_50183_.m_49966_(), 2);
            setBlock(level, base.m_7918_(-14, y, -1), Blocks.f_152498_.m_49966_(), 2);
            setBlock(level, base.m_7918_(-14, y, 1), Blocks.f_152498_.m_49966_(), 2);
        }

        // These two carves open the column's ends. The upper one is above the column at y 66..70.
        // The lower one clears y 28..33 around it, which removes the column's lowest five cells
        // and their surround.
        carveBox(level, base, -15, 66, -2, -12, 70, 2);
        carveBox(level, base, -15, 28, -2, -11, 33, 2);
    }

    private static void buildObservationLab(ServerLevelAccessor level, BlockPos base) {
        fillFloor(level, base, -21, 27, -9, -11, 9, Blocks.f_50443_.m_49966_());
        carveBox(level, base, -21, 28, -9, -11, 36, 9);

        // Three framed cells along the lab.
        for (int z : new int[]{-7, 0, 7}) {
            // For each cell z, posts stand at x -18 and x -14 from y 28 to 34, with a row at y 28
            // and a row at y 35 spanning between them.
            for (int y = 28; y <= 34; y++) {
                setBlock(level, base.m_7918_(-18, y, z), Blocks.f_152498_.m_49966_(), 2);
                setBlock(level, base.m_7918_(-14, y, z), Blocks.f_152498_.m_49966_(), 2);
            }
            for (int x = -18; x <= -14; x++) {
                setBlock(level, base.m_7918_(x, 28, z), Blocks.f_50492_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, 35, z), Blocks.f_50441_.m_49966_(), 2);
            }
        }
        // z takes the values -8, -4, 0, 4 and 8 along the lab's far wall at x -20, y 31.
        for (int z = -8; z <= 8; z += 4) {
            setBlock(level, base.m_7918_(-20, 31, z), Blocks.f_50261_.m_49966_(), 2);
        }

        // Opening to the return shaft and a stair run out of the lab.
        carveBox(level, base, -15, 28, -2, -10, 33, 2);
        // Descends from (-20,29,8) toward positive z and ends at (-20,21,16) after 9 steps. The
        // stairs face NORTH.
        buildDescendingRun(level, base, -20, 29, 8, 0, 1, 9, 3);
    }

    private static void buildExperimentGallery(ServerLevelAccessor level, BlockPos base) {
        BlockState recoveredPanel = optionalBlockState("rechiseled:purpur_bricks_connecting", Blocks.f_50492_);
        BlockState coolant = optionalBlockState("deep_aether:poison", Blocks.f_49990_);
        fillFloor(level, base, -11, 19, 11, 11, 21, Blocks.f_50443_.m_49966_());
        carveBox(level, base, -11, 20, 11, 11, 28, 21);

        // Coolant floor crossed by two bridges.
        for (int z = 12; z <= 20; z++) {
            for (int x = -10; x <= 10; x++) {
                // The bridges are the three-wide strips where |x| ≤ 1 and where z is 15 to 17,
                // crossing in the middle. Every other cell of the y 20 layer becomes coolant.
                boolean bridge = Math.abs(x) <= 1 || Math.abs(z - 16) <= 1;
                setBlock(level, base.m_7918_(x, 20, z), bridge ? recoveredPanel : coolant, 3);
            }
        }

        // Three tanks, each one block thick in x, at x -8, 0 and 8. The frame is on the z 14 and z
        // 18 edges and the y 20 and y 25 edges, with f_50202_ inside. The bottom frame edge
        // replaces the coolant at y 20, and the cell at (x,21,16) is then overwritten with
        // f_50723_.
        for (int x : new int[]{-8, 0, 8}) {
            for (int z = 14; z <= 18; z++) {
                for (int y = 20; y <= 25; y++) {
                    boolean frame = z == 14 || z == 18 || y == 20 || y == 25;
                    setBlock(level, base.m_7918_(x, y, z),
                            frame ? Blocks.f_50441_.m_49966_() : Blocks.f_50202_.m_49966_(), 2);
                }
            }
            setBlock(level, base.m_7918_(x, 21, 16), Blocks.f_50723_.m_49966_(), 2);
        }

        // Panel ledge along the back wall.
        for (int x = -10; x <= 10; x++) {
            // Skips |x| ≤ 2, so the ledge at z 20 leaves the row where the bridge meets the back
            // wall open.
            if (Math.abs(x) > 2) {
                setBlock(level, base.m_7918_(x, 20, 20), recoveredPanel, 2);
            }
        }
        // Descends from (0,21,20) toward negative z for 12 steps to (0,10,9). The lanes span x
        // -1..1 and the stairs face SOUTH.
        buildDescendingRun(level, base, 0, 21, 20, 0, -1, 12, 3);
    }

    private static void buildIntegrationCoreAndVault(ServerLevelAccessor level, BlockPos base) {
        // Bedrock-lined chamber with an inner wall layer, a central pillar and columns on both axes.
        carveBox(level, base, -11, 9, -11, 11, 19, 11);
        fillFloor(level, base, -11, 8, -11, 11, 11, Blocks.f_220863_.m_49966_());
        // For each level from 9 to 19, all four sides get two layers: f_50752_ at ±11 and
        // f_220863_ at ±10. These are written over the carve above.
        for (int y = 9; y <= 19; y++) {
            for (int z = -11; z <= 11; z++) {
                setBlock(level, base.m_7918_(-11, y, z), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(11, y, z), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(-10, y, z), Blocks.f_220863_.m_49966_(), 2);
                setBlock(level, base.m_7918_(10, y, z), Blocks.f_220863_.m_49966_(), 2);
            }
            for (int x = -11; x <= 11; x++) {
                setBlock(level, base.m_7918_(x, y, -11), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, y, 11), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, y, -10), Blocks.f_220863_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, y, 10), Blocks.f_220863_.m_49966_(), 2);
            }
        }
        // Adds f_50752_ layers at y 7, directly under the y 8 floor, and at y 20, closing the
        // chamber's top.
        fillFloor(level, base, -11, 7, -11, 11, 11, Blocks.f_50752_.m_49966_());
        fillFloor(level, base, -11, 20, -11, 11, 11, Blocks.f_50752_.m_49966_());
        for (int y = 9; y <= 17; y++) {
            // The pillar alternates by parity: even y (10, 12, 14, 16) gets f_50723_ and odd y
            // gets f_50080_.
            setBlock(level, base.m_7918_(0, y, 0),
                    y % 2 == 0 ? Blocks.f_50723_.m_49966_() : Blocks.f_50080_.m_49966_(), 2);
        }
        // axis takes -7 and then 7, giving four columns at (±7, 0) and (0, ±7).
        for (int axis = -7; axis <= 7; axis += 14) {
            for (int y = 10; y <= 15; y++) {
                setBlock(level, base.m_7918_(axis, y, 0), Blocks.f_50184_.m_49966_(), 2);
                setBlock(level, base.m_7918_(0, y, axis), Blocks.f_50184_.m_49966_(), 2);
            }
        }

        // Vault on the entrance level that holds the final loot chest.
        fillFloor(level, base, -9, 0, -21, 9, -11, Blocks.f_50443_.m_49966_());
        carveBox(level, base, -9, 1, -21, 9, 7, -11);
        // x takes -7, 0 and 7, placing one block at z -18 and one at z -14 for each x. The final
        // chest pair from buildEncounterContent sits between them at x -1..0, z -17.
        for (int x = -7; x <= 7; x += 7) {
            setBlock(level, base.m_7918_(x, 1, -18), Blocks.f_50074_.m_49966_(), 2);
            setBlock(level, base.m_7918_(x, 1, -14), Blocks.f_50268_.m_49966_(), 2);
        }
    }

    private static void buildNonlinearRouteNetwork(ServerLevelAccessor level, BlockPos base) {
        // Central hub on the entrance level.
        carveBox(level, base, -10, 1, -10, 10, 7, 10);
        fillFloor(level, base, -10, 0, -10, 10, 10, Blocks.f_152555_.m_49966_());

        // East-west and north-south corridors through the hub.
        carveBox(level, base, -21, 1, -2, 21, 5, 2);
        fillFloor(level, base, -21, 0, -2, 21, 2, Blocks.f_50443_.m_49966_());
        carveBox(level, base, -2, 1, -9, 2, 5, 21);
        fillFloor(level, base, -2, 0, -9, 2, 21, Blocks.f_50492_.m_49966_());

        // Stairs up the east side to a catwalk.
        buildAscendingRun(level, base, 14, 1, 8, 0, -1, 10, 3);
        buildAscendingRun(level, base, 14, 10, -1, 0, -1, 10, 3);
        carveBox(level, base, 12, 19, -10, 15, 24, 12);
        fillFloor(level, base, 12, 19, -10, 15, 12, Blocks.f_50492_.m_49966_());

        // Stairs up the west side and cross corridors on the maze level.
        buildAscendingRun(level, base, -20, 1, 8, 0, -1, 10, 3);
        buildAscendingRun(level, base, -20, 10, -1, 1, 0, 9, 3);
        buildAscendingRun(level, base, -12, 19, 0, 0, 1, 10, 3);
        buildAscendingRun(level, base, -20, 28, -8, 0, 1, 9, 3);
        carveBox(level, base, -21, 36, -2, 21, 40, 2);
        fillFloor(level, base, -21, 35, -2, 21, 2, Blocks.f_50443_.m_49966_());
        carveBox(level, base, -2, 36, -21, 2, 40, 10);
        fillFloor(level, base, -2, 35, -21, 2, 10, Blocks.f_50492_.m_49966_());

        // Fluid shaft between the maze level and the prison level, with open rooms at both ends.
        for (int y = 37; y <= 58; y++) {
            setBlock(level, base.m_7918_(8, y, -16), Blocks.f_49990_.m_49966_(), 3);
            setBlock(level, base.m_7918_(7, y, -16), Blocks.f_50183_.m_49966_(), 2);
            setBlock(level, base.m_7918_(9, y, -16), Blocks.f_50183_.m_49966_(), 2);
        }
        carveBox(level, base, 6, 36, -18, 10, 40, -14);
        carveBox(level, base, 6, 56, -18, 10, 60, -14);

        // Seal the corridor where it crosses the core's south wall.
        for (int y = 9; y <= 13; y++) {
            for (int x = -2; x <= 2; x++) {
                setBlock(level, base.m_7918_(x, y, 10), Blocks.f_220863_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, y, 11), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, y, 12), Blocks.f_220863_.m_49966_(), 2);
            }
        }
    }

    /**
     * Runs after every carve. Its walls at x ±21 and z ±21, its floor and its ceiling close any
     * opening that reached them, except the entrance gap on the +z wall, which must match
     * buildEntrance's carve. y spans -27 to 75, one inside MIN_Y and MAX_Y, so the liner sits one
     * block inside the outer shell on every side.
     */
    private static void buildAntiCheeseLiner(ServerLevelAccessor level, BlockPos base) {
        // Bedrock lining just inside the outer shell, leaving the entrance open.
        for (int y = minLocalY(base, -RADIUS - 5); y <= maxLocalY(base, MAX_Y - 1); y++) {
            for (int axis = -RADIUS + 1; axis <= RADIUS - 1; axis++) {
                setBlock(level, base.m_7918_(-RADIUS + 1, y, axis), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(RADIUS - 1, y, axis), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(axis, y, -RADIUS + 1), Blocks.f_50752_.m_49966_(), 2);
                boolean entrance = axis >= -2 && axis <= 2 && y >= 1 && y <= 5;
                if (!entrance) {
                    setBlock(level, base.m_7918_(axis, y, RADIUS - 1), Blocks.f_50752_.m_49966_(), 2);
                }
            }
        }
        // These are the liner's floor at y -27 and its ceiling at y 75. fillFloor skips either one
        // when its y lies outside the active slice.
        fillFloor(level, base, -RADIUS + 1, -RADIUS - 5, -RADIUS + 1, RADIUS - 1, RADIUS - 1, Blocks.f_50752_.m_49966_());
        fillFloor(level, base, -RADIUS + 1, MAX_Y - 1, -RADIUS + 1, RADIUS - 1, RADIUS - 1, Blocks.f_50752_.m_49966_());
    }

    /**
     * Returns the three stabilizer checkpoint positions placed in buildEncounterContent, so these
     * offsets must stay equal to those calls. The method does not read the active box, so it
     * returns all three positions whatever slice is being built.
     */
    public static List<BlockPos> stabilizerPositions(BlockPos base) {
        return List.of(
                base.m_7918_(0, -20, 10),
                base.m_7918_(20, 36, -8),
                base.m_7918_(4, 21, 20));
    }

    private static void buildEncounterContent(ServerLevelAccessor level, BlockPos base) {
        // The generator is seeded only from base.m_121878_() XORed with a fixed constant, so each
        // slice call starts the same sequence. Values are drawn only for spawners and chests
        // inside the active box. So which values a placement gets depends on which earlier
        // placements in this method fall in the same slice.
        RandomSource random = RandomSource.m_216335_(base.m_121878_() ^ 0x4348414f544943L);

        // Depth arena.
        placeRoomSpawners(level, base, -21, random, 1, new int[][]{
                {-10, -10}, {10, -10}, {-10, 10}, {10, 10}, {-8, 0}, {8, 0}});
        placeStabilizerCheckpoint(level, base, 0, -20, 10, 1, random);

        // Maze.
        placeRoomSpawners(level, base, 36, random, 2, new int[][]{
                {12, -9}, {15, 9}, {18, -9}, {20, 7}, {12, 1}, {18, 1}});
        placeStabilizerCheckpoint(level, base, 20, 36, -8, 2, random);

        // Foundry, prison and crown.
        placeRoomSpawners(level, base, 46, random, 3, new int[][]{
                {-20, -9}, {-20, 9}, {-16, -5}, {-16, 5}, {-12, -9}, {-12, 9}});
        placeRoomSpawners(level, base, 56, random, 3, new int[][]{
                {-9, -20}, {9, -20}, {-9, -12}, {9, -12}, {0, -16}});
        // This is a placeCheckpoint, not a stabilizer, so its position is not in
        // stabilizerPositions.
        placeCheckpoint(level, base, 8, 56, -17, 3, random);
        placeRoomSpawners(level, base, 66, random, 4, new int[][]{
                {-11, -7}, {11, -7}, {-11, 7}, {11, 7}, {-6, -11}, {6, -11}, {-6, 11}, {6, 11}});
        placeCheckpoint(level, base, 12, 66, 0, 4, random);

        // Observation lab and experiment gallery.
        placeRoomSpawners(level, base, 28, random, 4, new int[][]{
                {-20, -8}, {-12, -8}, {-20, 8}, {-12, 8}, {-20, 0}});
        placeRoomSpawners(level, base, 20, random, 4, new int[][]{
                {-10, 12}, {10, 12}, {-10, 20}, {10, 20}, {0, 12}});
        placeStabilizerCheckpoint(level, base, 4, 21, 20, 4, random);

        // Integration core and the vault's final chest.
        placeRoomSpawners(level, base, 9, random, 4, new int[][]{
                {-8, -8}, {8, -8}, {-8, 8}, {8, 8}, {0, -8}, {0, 8}});
        // The final pair sits in the vault at (-1,1,-17) and (0,1,-17), facing SOUTH, with the
        // loot table for tier 5, one above the highest zone used here.
        placeDoubleChest(level, base.m_7918_(-1, 1, -17), base.m_7918_(0, 1, -17), Direction.SOUTH,
                ClassicTowersConfig.chaoticTowerLootTable(5), random);
    }

    /**
     * Places one spawner at each (x, z) pair at the shared height y, all drawing from the same
     * zone pool and the same random.
     */
    private static void placeRoomSpawners(ServerLevelAccessor level, BlockPos base, int y, RandomSource random,
            int zone, int[][] positions) {
        for (int[] position : positions) {
            placeSpawner(level, base.m_7918_(position[0], y, position[1]), random, zone);
        }
    }

    /**
     * Puts f_50729_ at (x, y, z), and a double chest one level up and two blocks toward negative
     * z, at x-1 and x.
     */
    private static void placeCheckpoint(ServerLevelAccessor level, BlockPos base, int x, int y, int z, int tier,
            RandomSource random) {
        setBlock(level, base.m_7918_(x, y, z), Blocks.f_50729_.m_49966_(), 3);
        placeDoubleChest(level, base.m_7918_(x - 1, y + 1, z - 2), base.m_7918_(x, y + 1, z - 2),
                Direction.SOUTH, ClassicTowersConfig.chaoticTowerLootTable(tier), random);
    }

    /**
     * Differs from placeCheckpoint only in the block placed at (x, y, z). The positions it is
     * called with are the ones stabilizerPositions reports.
     */
    private static void placeStabilizerCheckpoint(ServerLevelAccessor level, BlockPos base, int x, int y, int z,
            int tier, RandomSource random) {
        setBlock(level, base.m_7918_(x, y, z), Blocks.f_50569_.m_49966_(), 3);
        placeDoubleChest(level, base.m_7918_(x - 1, y + 1, z - 2), base.m_7918_(x, y + 1, z - 2),
                Direction.SOUTH, ClassicTowersConfig.chaoticTowerLootTable(tier), random);
    }

    /**
     * Each step moves one further along (dx, dz) and one level lower. The stairs face back toward
     * the start, in the direction of (-dx, -dz).
     */
    private static void buildDescendingRun(ServerLevelAccessor level, BlockPos base, int x, int y, int z, int dx, int dz,
            int steps, int width) {
        placeStairRun(level, base, x, y, z, dx, dz, steps, width, -1, directionFromDelta(-dx, -dz));
    }

    /**
     * Each step moves one further along (dx, dz) and one level higher, with the stairs facing the
     * direction of travel.
     */
    private static void buildAscendingRun(ServerLevelAccessor level, BlockPos base, int x, int y, int z, int dx, int dz,
            int steps, int width) {
        placeStairRun(level, base, x, y, z, dx, dz, steps, width, 1, directionFromDelta(dx, dz));
    }

    private static void placeStairRun(ServerLevelAccessor level, BlockPos base, int x, int y, int z, int dx, int dz,
            int steps, int width, int vertical, Direction facing) {
        // Lanes spread perpendicular to the run as (dz, -dx). The lane index runs from -width/2 to
        // width/2, so width 3 gives lanes -1, 0 and 1, while an even width gives width + 1 lanes.
        // Example: (dx, dz) = (0, -1) gives the side (-1, 0), so a run at x 13 covers x 14, 13 and
        // 12.
        int sideX = dz;
        int sideZ = -dx;
        for (int step = 0; step < steps; step++) {
            for (int lane = -width / 2; lane <= width / 2; lane++) {
                BlockPos stair = base.m_7918_(x + dx * step + sideX * lane, y + vertical * step,
                        z + dz * step + sideZ * lane);
                setBlock(level, stair, Blocks.f_50739_.m_49966_().m_61124_(StairBlock.f_56841_, facing), 3);
                for (int head = 1; head <= 3; head++) {
                    setBlock(level, stair.m_6630_(head), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * A wall along x -16..16 at depth z, five levels high from y, skipping |x| ≤ 2 to leave a gap
     * five wide. The centre layer is f_50752_ and the layers at z-1 and z+1 are f_152589_.
     */
    private static void buildPartition(ServerLevelAccessor level, BlockPos base, int y, int z) {
        for (int x = -16; x <= 16; x++) {
            if (Math.abs(x) <= 2) {
                continue; // Gap in the middle of the wall.
            }
            for (int dy = 0; dy < 5; dy++) {
                setBlock(level, base.m_7918_(x, y + dy, z), Blocks.f_50752_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, y + dy, z - 1), Blocks.f_152589_.m_49966_(), 2);
                setBlock(level, base.m_7918_(x, y + dy, z + 1), Blocks.f_152589_.m_49966_(), 2);
            }
        }
    }

    /**
     * Only y is clipped in the loops. x and z cover the full request, and setBlock drops the
     * positions outside the box.
     */
    private static void carveBox(ServerLevelAccessor level, BlockPos base, int minX, int minY, int minZ, int maxX,
            int maxY, int maxZ) {
        for (int y = minLocalY(base, minY); y <= maxLocalY(base, maxY); y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    setBlock(level, base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private static void fillFloor(ServerLevelAccessor level, BlockPos base, int minX, int y, int minZ, int maxX,
            int maxZ, BlockState state) {
        // Returns before any loop when y lies outside the active box, because every position in
        // the layer would be dropped.
        if (!relativeYActive(base, y)) {
            return;
        }
        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                setBlock(level, base.m_7918_(x, y, z), state, 2);
            }
        }
    }

    /**
     * Picks an accent block from a fixed hash of the position. floorMod keeps the hash in 0..28
     * even for negative coordinates. Examples: (0,0,0) gives 0, so f_50723_; (1,0,0) gives 31 mod
     * 29 = 2, so f_152594_; (-1,0,0) gives 27, so primary. On average about one position in 29
     * gets f_50723_ and two in 29 get f_152594_.
     */
    private static BlockState variedWall(BlockState primary, int x, int y, int z) {
        int hash = Math.floorMod(x * 31 + y * 17 + z * 13, 29);
        if (hash == 0) {
            return Blocks.f_50723_.m_49966_();
        }
        if (hash <= 2) {
            return Blocks.f_152594_.m_49966_();
        }
        return primary;
    }

    /**
     * Ties, including (0, 0), go to the z axis, because |dx| must be strictly larger to pick EAST
     * or WEST. So (1, 1) and (0, 0) both give SOUTH.
     */
    private static Direction directionFromDelta(int dx, int dz) {
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static void placeSpawner(ServerLevelAccessor level, BlockPos pos, RandomSource random, int zone) {
        // Returns before drawing from random when pos is outside the box. It also returns right
        // after placing the block when the block entity there is not a SpawnerBlockEntity.
        if (!isInsideActiveBounds(pos)) {
            return;
        }
        setBlock(level, pos, Blocks.f_50085_.m_49966_(), 3);
        if (!(level.m_7702_(pos) instanceof SpawnerBlockEntity spawner)) {
            return;
        }

        spawner.m_252803_(selectSpawnerEntity(random, zone), random);
        // The five short values are written into the tag from m_187480_ and loaded back with
        // m_142466_. Only these keys are changed.
        CompoundTag tag = spawner.m_187480_();
        // Short activation range and slow, single spawns.
        tag.m_128376_("RequiredPlayerRange", (short) 8);
        tag.m_128376_("MaxNearbyEntities", (short) 3);
        tag.m_128376_("SpawnCount", (short) 1);
        tag.m_128376_("MinSpawnDelay", (short) 400);
        tag.m_128376_("MaxSpawnDelay", (short) 800);
        spawner.m_142466_(tag);
        spawner.m_6596_();
    }

    private static EntityType<?> selectSpawnerEntity(RandomSource random, int zone) {
        List<WeightedEntity> pool = new ArrayList<>();
        int totalWeight = 0;
        for (String entry : ClassicTowersConfig.chaoticTowerSpawnerPool(zone)) {
            // lastIndexOf keeps everything before the final '=' as the id. An entry with no '='
            // (index -1) or one that starts with '=' (index 0) is skipped without a warning. A bad
            // number, an id that is null, unregistered or equal to f_20532_, or a weight below 1
            // is skipped with one warning from warnInvalid.
            int separator = entry.lastIndexOf('=');
            if (separator <= 0) {
                continue;
            }
            ResourceLocation id = ResourceLocation.m_135820_(entry.substring(0, separator).trim());
            int weight;
            try {
                weight = Integer.parseInt(entry.substring(separator + 1).trim());
            } catch (NumberFormatException ignored) {
                warnInvalid(entry);
                continue;
            }
            EntityType<?> type = id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id) ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type == null || type == EntityType.f_20532_ || weight < 1) {
                warnInvalid(entry);
                continue;
            }
            pool.add(new WeightedEntity(type, weight));
            totalWeight += weight;
        }
        // totalWeight is an int sum, so a sum that wraps to zero or below also takes the fallback.
        if (pool.isEmpty() || totalWeight <= 0) {
            return EntityType.f_20497_; // Fallback when no configured entry is valid.
        }

        // Weighted pick: subtract each weight until the roll drops below zero. With A=3 and B=1,
        // totalWeight is 4; rolls 0 to 2 give A, and roll 3 gives 3-3 = 0 after A, then 0-1 < 0,
        // so B.
        int roll = random.m_188503_(totalWeight);
        for (WeightedEntity entry : pool) {
            roll -= entry.weight();
            if (roll < 0) {
                return entry.type();
            }
        }
        // Reached only if the loop does not return. With positive weights that sum to totalWeight,
        // every roll below totalWeight returns inside the loop.
        return pool.get(pool.size() - 1).type();
    }

    private static void placeDoubleChest(ServerLevelAccessor level, BlockPos first, BlockPos second, Direction facing,
            ResourceLocation lootTable, RandomSource random) {
        // The two halves get opposite ChestType values. If the direction from first to second
        // equals facing.m_122427_(), first is LEFT and second is RIGHT; otherwise it is the
        // reverse.
        Direction connection = Direction.m_122372_(second.m_123341_() - first.m_123341_(), 0.0F,
                second.m_123343_() - first.m_123343_());
        ChestType firstType = connection == facing.m_122427_() ? ChestType.LEFT : ChestType.RIGHT;
        ChestType secondType = firstType == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT;
        BlockState firstState = Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, facing)
                .m_61124_(ChestBlock.f_51479_, firstType);
        BlockState secondState = Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, facing)
                .m_61124_(ChestBlock.f_51479_, secondType);
        // Both blocks are written, and setBlock still filters them. A loot table is attached only
        // to a half inside the box, each with its own seed from random. So a pair split across
        // slices draws only for the half built in each slice.
        boolean firstInside = isInsideActiveBounds(first);
        boolean secondInside = isInsideActiveBounds(second);
        setBlock(level, first, firstState, 2);
        setBlock(level, second, secondState, 2);

        if (firstInside && level.m_7702_(first) instanceof ChestBlockEntity chest) {
            chest.m_59626_(lootTable, random.m_188505_());
        }
        if (secondInside && level.m_7702_(second) instanceof ChestBlockEntity chest) {
            chest.m_59626_(lootTable, random.m_188505_());
        }
    }

    private static boolean relativeYActive(BlockPos base, int y) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // With no box active, every y counts as active.
        return bounds == null || (base.m_123342_() + y >= bounds.m_162396_()
                && base.m_123342_() + y <= bounds.m_162400_());
    }

    private static boolean isInsideActiveBounds(BlockPos pos) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // With no box active, every position counts as inside.
        return bounds == null || bounds.m_71051_(pos);
    }

    private static int minLocalX(BlockPos base, int fallback) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // Converts the box's x limit into an offset from base and narrows the requested limit to
        // it; with no box, the request comes back unchanged. Example: if the box edge is 22 west
        // of base, max(-22, -22) gives -22.
        return bounds == null ? fallback : Math.max(fallback, bounds.m_162395_() - base.m_123341_());
    }

    private static int maxLocalX(BlockPos base, int fallback) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // Same as minLocalX for the upper x limit, using min so the loop never passes the box
        // edge.
        return bounds == null ? fallback : Math.min(fallback, bounds.m_162399_() - base.m_123341_());
    }

    private static int minLocalY(BlockPos base, int fallback) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // Example: a requested -28 against a box whose lower y edge is 10 above base gives
        // max(-28, 10) = 10, so the loop starts at the slice bottom.
        return bounds == null ? fallback : Math.max(fallback, bounds.m_162396_() - base.m_123342_());
    }

    private static int maxLocalY(BlockPos base, int fallback) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // Upper y limit: the requested limit or the box's top edge relative to base, whichever is
        // lower.
        return bounds == null ? fallback : Math.min(fallback, bounds.m_162400_() - base.m_123342_());
    }

    private static int minLocalZ(BlockPos base, int fallback) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // Lower z limit: the requested limit or the box's edge relative to base, whichever is
        // higher.
        return bounds == null ? fallback : Math.max(fallback, bounds.m_162398_() - base.m_123343_());
    }

    private static int maxLocalZ(BlockPos base, int fallback) {
        BoundingBox bounds = ACTIVE_BOUNDS.get();
        // Upper z limit: the requested limit or the box's edge relative to base, whichever is
        // lower.
        return bounds == null ? fallback : Math.min(fallback, bounds.m_162401_() - base.m_123343_());
    }

    private static void setBlock(ServerLevelAccessor level, BlockPos pos, BlockState state, int flags) {
        // level.m_7731_ is called only here, so no block outside the active box is written by any
        // method in this class.
        if (isInsideActiveBounds(pos)) {
            level.m_7731_(pos, state, flags);
        }
    }

    private static BlockState optionalBlockState(String id, Block fallback) {
        // Falls back when the key is null, when it is not registered, or when it resolves to null
        // or to f_50016_. Otherwise it returns the found block's m_49966_() state.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null || !ForgeRegistries.BLOCKS.containsKey(key)) {
            return fallback.m_49966_();
        }
        Block block = ForgeRegistries.BLOCKS.getValue(key);
        return block == null || block == Blocks.f_50016_ ? fallback.m_49966_() : block.m_49966_();
    }

    private static void warnInvalid(String entry) {
        // add returns true only the first time an entry is added, so concurrent callers log each
        // entry at most once.
        if (WARNED_ENTRIES.add(entry)) {
            LOGGER.warn("Ignoring invalid Chaotic Tower spawner entry: {}", entry);
        }
    }

    /**
     * An (x, z) offset from base, used for the helix path.
     */
    private record LocalPoint(int x, int z) {
    }

    /**
     * A pool entry whose weight is always at least 1, as checked before it is added.
     */
    private record WeightedEntity(EntityType<?> type, int weight) {
    }

    /**
     * No instances are made; every member of the class is static.
     */
    private ChaoticTowerBuilder() {
    }
}
