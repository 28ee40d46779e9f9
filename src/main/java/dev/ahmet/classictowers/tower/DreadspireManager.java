/*
 * Drives the gameplay of built towers from each level's DreadspireSavedData state. On every 20th
 * server tick, each live, non-spectator player inside an unresolved tower's box triggers floor
 * tracking, one-time spawner adaptation and guardian spawns, key-spawner particles, the entrance
 * lockdown, mutation effects and the roof boss. On every 5th tick, towers being purged lose one
 * layer. Block-break and right-click events handle stabilizers, the emergency relay and chest
 * locks. onBossDefeated and resolveNearest move a tower's outcome from 0 to 1 (purge, later 3) or
 * to 2 (salvage). PLAYER_FLOORS lives only in memory and is emptied by clearRuntime.
 */
package dev.ahmet.classictowers.tower;

import dev.ahmet.classictowers.entity.ModEntities;
import dev.ahmet.classictowers.entity.RunicGuardian;
import dev.ahmet.classictowers.entity.SiegeWarden;
import dev.ahmet.classictowers.entity.TowerGuardian;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "classictowers")
public final class DreadspireManager {
    /**
     * Maps each player's UUID to the last tower-and-floor key reported to them, so the floor
     * message is sent only when that key changes.
     */
    private static final Map<UUID, Long> PLAYER_FLOORS = new HashMap<>();

    public static void register(ServerLevel level, BlockPos base, DreadspireMutation mutation, DreadspireLayout layout) {
        DreadspireSavedData.get(level).register(base, mutation, layout);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        int tick = event.getServer().m_129921_();
        // Purges step every 5 ticks and tower updates run every 20, so at tick 20 both run, purges
        // first.
        if (tick % 5 == 0) {
            for (ServerLevel level : event.getServer().m_129785_()) tickPurges(level);
        }
        if (tick % 20 != 0) return;
        for (ServerLevel level : event.getServer().m_129785_()) tickLevel(level);
    }

    private static void tickLevel(ServerLevel level) {
        DreadspireSavedData data = DreadspireSavedData.get(level);
        boolean dirty = false;
        for (DreadspireSavedData.State state : data.states()) {
            // Towers whose outcome is already set, or whose base fails the m_46805_ check, get no
            // player handling.
            if (state.outcome != 0 || !level.m_46805_(state.base)) continue;
            // The player box spans -19..20 horizontally and 0..111 vertically from the base, which
            // is wider and taller than the insideTower check.
            AABB towerArea = new AABB(state.base.m_7918_(-19, 0, -19), state.base.m_7918_(20, 111, 20));
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_5833_() || !player.m_6084_() || !towerArea.m_82390_(player.m_20182_())) continue;
                // Integer division by FLOOR_HEIGHT, clamped to 0..11, so players below the base
                // count as floor 0 and those above the top floor count as floor 11.
                int floor = Math.max(0, Math.min(11, (player.m_20183_().m_123342_() - state.base.m_123342_()) / DreadspireBuilder.FLOOR_HEIGHT));
                // Packs the base's long form with the floor shifted to bit 48, so moving to
                // another floor or another tower yields a new key.
                long floorKey = state.base.m_121878_() ^ ((long) floor << 48);
                // put returns the previous key, which is null on first entry, so the message fires
                // on first entry and on every floor or tower change.
                if (!Long.valueOf(floorKey).equals(PLAYER_FLOORS.put(player.m_20148_(), floorKey))) {
                    player.m_5661_(Component.m_237110_("message.classictowers.dreadspire_floor", floor + 1), true);
                }
                // highestFloor only ever rises.
                if (floor > state.highestFloor) {
                    state.highestFloor = floor;
                    dirty = true;
                }
                // One bit per floor 0..11; each floor is adapted once per tower, using the gear
                // score of the first player seen on it.
                if ((state.adaptedFloorMask & (1 << floor)) == 0) {
                    adaptFloor(level, state, floor, player);
                    state.adaptedFloorMask |= 1 << floor;
                    dirty = true;
                }
                // Guardian groups likewise spawn once per guardian floor, targeting whichever
                // player triggered them.
                if (DreadspireBuilder.isGuardianFloor(floor) && (state.guardianFloorMask & (1 << floor)) == 0) {
                    spawnGuardianGroup(level, state, floor, player);
                    state.guardianFloorMask |= 1 << floor;
                    dirty = true;
                }
                // Particles mark a key spawner on the player's floor on every pass until that
                // spawner is gone.
                BlockPos keySpawner = findKeySpawner(level, state, floor);
                if (keySpawner != null) {
                    level.m_8767_(ParticleTypes.f_123745_, keySpawner.m_123341_() + 0.5, keySpawner.m_123342_() + 0.8,
                            keySpawner.m_123343_() + 0.5, 5, 0.42, 0.48, 0.42, 0.015);
                    level.m_8767_(ParticleTypes.f_123809_, keySpawner.m_123341_() + 0.5, keySpawner.m_123342_() + 0.6,
                            keySpawner.m_123343_() + 0.5, 6, 0.52, 0.38, 0.52, 0.08);
                }
                // The first player to reach floor 3 or higher seals the entrance for the whole
                // tower; the lockdown flag keeps this from repeating.
                if (floor >= 3 && !state.lockdown) {
                    setEntranceLock(level, state, true);
                    state.lockdown = true;
                    player.m_213846_(Component.m_237115_("message.classictowers.lockdown"));
                    dirty = true;
                }
                applyMutation(level, player, state, floor);
                // The roof counts as reached at HEIGHT + 1 blocks above the base.
                boolean reachedRoofArena = player.m_20183_().m_123342_() >= state.base.m_123342_() + DreadspireBuilder.HEIGHT + 1;
                // spawnBoss sets bossSpawned only if the entity was created, so a failed creation
                // is retried on the next pass.
                if (reachedRoofArena && !state.bossSpawned && !state.bossDefeated) {
                    spawnBoss(level, state, player);
                    dirty = true;
                }
            }
        }
        // The saved data is marked dirty once per pass, and only when some tower state changed.
        if (dirty) data.m_77762_();
    }

    private static void tickPurges(ServerLevel level) {
        DreadspireSavedData data = DreadspireSavedData.get(level);
        boolean dirty = false;
        for (DreadspireSavedData.State state : data.states()) {
            // Only outcome 1 (purging) towers advance; every step changes purgeY, so any step
            // makes the data dirty.
            if (state.outcome != 1 || !level.m_46805_(state.base)) continue;
            tickPurge(level, state);
            dirty = true;
        }
        if (dirty) data.m_77762_();
    }

    private static void applyMutation(ServerLevel level, ServerPlayer player, DreadspireSavedData.State state, int floor) {
        // Effects apply only when the server tick counter is a multiple of 40, even though this
        // is called on every 20-tick pass.
        if (level.m_7654_().m_129921_() % 40 != 0) return;
        // NECROTIC, INFERNAL and INFESTED give 60- or 50-tick effects every 40 ticks, so they stay
        // on while the player remains inside; VOID has a 1-in-5 chance per cycle of a short
        // 18-tick effect.
        switch (state.mutation) {
            case NECROTIC -> player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, true, false));
            case INFERNAL -> player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 50, 0, true, false));
            case VOID -> {
                if (level.f_46441_.m_188503_(5) == 0) player.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 18, 0));
            }
            case INFESTED -> player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 60, 0, true, false));
            case STORM_TOUCHED -> level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 8, 1.2, 0.7, 1.2, 0.08);
            case SCULKBOUND -> tickSculkAlarm(level, player, state, floor);
        }
    }

    /**
     * Spawner strength is floor + 1 plus a gear bonus, capped at 10. For example, a gear score of
     * 50 gives bonus 2, so floor 4 gives tier min(10, 4 + 1 + 2) = 7. Each spawner is retuned with
     * a seed made from the base's long value XOR the floor.
     */
    private static void adaptFloor(ServerLevel level, DreadspireSavedData.State state, int floor,
                                   ServerPlayer player) {
        int gearScore = readOptionalGearScore(level, player);
        // Thresholds: 65 and up gives 3, 45–64 gives 2, 25–44 gives 1, and lower gives 0.
        int bonus = gearScore >= 65 ? 3 : gearScore >= 45 ? 2 : gearScore >= 25 ? 1 : 0;
        int tier = Math.min(10, floor + 1 + bonus);
        for (BlockPos pos : DreadspireBuilder.spawnerPositions(state.base, state.layout, floor)) {
            DreadspireBuilder.retuneSpawner(level, pos, tier, state.base.m_121878_() ^ floor);
        }
        if (bonus > 0) {
            player.m_213846_(Component.m_237110_("message.classictowers.adaptation", bonus));
        }
    }

    /**
     * Returns the largest value found among several player persistent-data keys (each rounded
     * down) and several scoreboard objectives, reading only those that exist; if none exist, the
     * result is 0.
     */
    private static int readOptionalGearScore(ServerLevel level, ServerPlayer player) {
        int value = 0;
        for (String key : new String[] {"gearscore_max_avg", "steve_stabilized_cri", "stabilized_cri",
                "gear_score", "GearScore"}) {
            if (player.getPersistentData().m_128441_(key)) {
                value = Math.max(value, (int) Math.floor(player.getPersistentData().m_128459_(key)));
            }
        }
        for (String objectiveName : new String[] {"steve_cri", "stabilized_cri", "gear_score"}) {
            Objective objective = level.m_6188_().m_83477_(objectiveName);
            if (objective != null) {
                value = Math.max(value, level.m_6188_().m_83471_(player.m_6302_(), objective).m_83400_());
            }
        }
        return value;
    }

    private static void spawnGuardianGroup(ServerLevel level, DreadspireSavedData.State state, int floor,
                                           ServerPlayer target) {
        List<BlockPos> positions = DreadspireBuilder.guardianSpawnPositions(state.base, state.layout, floor);
        // Two guardians, plus one from floor 9 up and one more on GIGA towers, never more than the
        // available positions; for example, GIGA floor 10 asks for 4.
        int count = 2 + (floor >= 9 ? 1 : 0) + (state.layout == DreadspireLayout.GIGA ? 1 : 0);
        count = Math.min(count, positions.size());
        // Guardians are one tier above the floor's base spawner tier (floor + 2), capped at 10.
        int tier = Math.min(10, floor + 2);
        int spawned = 0;
        for (int index = 0; index < count; index++) {
            BlockPos position = positions.get(index);
            // Types alternate by the parity of floor + index: on floor 4, index 0 is runic, index
            // 1 is a tower guardian and index 2 is runic again.
            boolean runic = ((floor + index) & 1) == 0;
            if (runic) {
                RunicGuardian guardian = ModEntities.RUNIC_GUARDIAN.get().m_20615_(level);
                // A failed entity creation skips that slot without counting it, so the message
                // reports only guardians actually spawned.
                if (guardian == null) continue;
                guardian.configureDreadspireSentinel(state.base, tier);
                guardian.m_7678_(position.m_123341_() + 0.5, position.m_123342_(), position.m_123343_() + 0.5,
                        0.0F, 0.0F);
                level.m_7967_(guardian);
                guardian.wakeUp(target);
            } else {
                TowerGuardian guardian = ModEntities.TOWER_GUARDIAN.get().m_20615_(level);
                if (guardian == null) continue;
                guardian.configureDreadspireSentinel(state.base, tier);
                guardian.m_7678_(position.m_123341_() + 0.5, position.m_123342_(), position.m_123343_() + 0.5,
                        0.0F, 0.0F);
                level.m_7967_(guardian);
                guardian.wakeUp(target);
            }
            spawned++;
        }
        if (spawned > 0) {
            target.m_213846_(Component.m_237110_("message.classictowers.guardian_floor", spawned));
        }
    }

    /**
     * The alarm level is stored per tower, not per player, and stays within 0..10. Each call adds
     * 1 when the player is loud, subtracts 1 when quiet and m_6047_ holds, and otherwise leaves it
     * unchanged. Because every player inside is processed, two loud players raise it by 2 per
     * 40-tick cycle.
     */
    private static void tickSculkAlarm(ServerLevel level, ServerPlayer player, DreadspireSavedData.State state, int floor) {
        boolean loud = player.m_20142_() || player.m_20184_().m_165925_() > 0.055;
        state.sculkAlarm = Math.max(0, Math.min(10, state.sculkAlarm + (loud ? 1 : (player.m_6047_() ? -1 : 0))));
        DreadspireSavedData.get(level).m_77762_();
        if (state.sculkAlarm >= 3) player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 70, 0));
        // At 7 or more, each call has a 1-in-3 chance to deal 2 damage.
        if (state.sculkAlarm >= 7 && level.f_46441_.m_188503_(3) == 0) {
            player.m_6469_(level.m_269111_().m_269425_(), 2.0F);
            level.m_8767_(ParticleTypes.f_235902_, player.m_20185_(), player.m_20188_(), player.m_20189_(), 1, 0, 0, 0, 0);
        }
        // At 10, a warden is spawned 4 blocks off the player only if none is already inside the
        // search box. The alarm then drops to 6 either way, so four more loud calls are needed to
        // trigger again.
        if (state.sculkAlarm >= 10) {
            AABB towerArea = new AABB(state.base.m_7918_(-17, -18, -17), state.base.m_7918_(18, 109, 18));
            if (level.m_45976_(Warden.class, towerArea).isEmpty()) {
                Warden warden = EntityType.f_217015_.m_20615_(level);
                if (warden != null) {
                    warden.m_7678_(player.m_20185_() + 4.0, player.m_20186_(), player.m_20189_() + 4.0, 0.0F, 0.0F);
                    warden.m_21530_();
                    level.m_7967_(warden);
                    level.m_7654_().m_6846_().m_240416_(Component.m_237115_("message.classictowers.sculk_alarm"), false);
                }
            }
            state.sculkAlarm = 6;
        }
    }

    private static void spawnBoss(ServerLevel level, DreadspireSavedData.State state, ServerPlayer target) {
        SiegeWarden boss = ModEntities.SIEGE_WARDEN.get().m_20615_(level);
        if (boss == null) return;
        // Three stabilizers exist, so intact is 3 minus those destroyed; it configures the boss
        // and appears in the broadcast.
        int intact = 3 - state.destroyedStabilizers();
        boss.configure(state.base, state.mutation, intact);
        // The boss is placed on the roof centred on the base's X, 5.5 blocks toward positive Z, at
        // yaw 180.
        boss.m_7678_(state.base.m_123341_() + 0.5, state.base.m_123342_() + DreadspireBuilder.HEIGHT + 1.0,
                state.base.m_123343_() + 5.5, 180.0F, 0.0F);
        level.m_7967_(boss);
        boss.wakeUp(target);
        state.bossSpawned = true;
        level.m_7654_().m_6846_().m_240416_(Component.m_237110_("message.classictowers.siege_warden_awake", intact), false);
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        DreadspireSavedData data = DreadspireSavedData.get(level);
        for (DreadspireSavedData.State state : data.states()) {
            if (!insideTower(state, event.getPos())) continue;
            List<BlockPos> positions = DreadspireBuilder.stabilizerPositions(state.base, state.layout);
            for (int index = 0; index < positions.size(); index++) {
                // The mask check ensures a position re-broken later is not counted twice.
                if (positions.get(index).equals(event.getPos()) && (state.stabilizerMask & (1 << index)) == 0) {
                    state.stabilizerMask |= 1 << index;
                    data.m_77762_();
                    level.m_7654_().m_6846_().m_240416_(Component.m_237110_(
                            "message.classictowers.stabilizer_destroyed", state.destroyedStabilizers(), 3), false);
                    return;
                }
            }
            if (isKeySpawner(level, event.getPos())) {
                event.getPlayer().m_213846_(Component.m_237115_("message.classictowers.key_spawner_destroyed"));
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onBlockUsed(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        DreadspireSavedData data = DreadspireSavedData.get(level);
        for (DreadspireSavedData.State state : data.states()) {
            if (!insideTower(state, pos)) continue;
            // The relay works only while the block at its position is still f_50729_.
            if (DreadspireBuilder.emergencyRelayPosition(state.base).equals(pos)
                    && level.m_8055_(pos).m_60713_(Blocks.f_50729_)) {
                // The exit point lies 4 blocks beyond the entrance opening used by setEntranceLock
                // (z 15 or 17 becomes 19 or 21), on the same X offset.
                int exitX = state.layout == DreadspireLayout.GIGA ? state.base.m_123341_() - 10 : state.base.m_123341_();
                int exitZ = state.base.m_123343_() + (state.layout == DreadspireLayout.CITADEL ? 19 : 21);
                event.getEntity().m_6021_(exitX + 0.5, state.base.m_123342_() + 2.0, exitZ + 0.5);
                event.getEntity().m_213846_(Component.m_237115_("message.classictowers.emergency_extract"));
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }
            // Stabilizers cannot be used; clicking one only tells the player to break it.
            if (DreadspireBuilder.stabilizerPositions(state.base, state.layout).contains(pos)
                    && level.m_8055_(pos).m_60734_() instanceof RespawnAnchorBlock) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                event.getEntity().m_213846_(Component.m_237115_("message.classictowers.stabilizer_break"));
                return;
            }
            if (level.m_8055_(pos).m_60734_() instanceof ChestBlock && insideTower(state, pos)) {
                int floor = Math.max(0, Math.min(11, (pos.m_123342_() - state.base.m_123342_()) / DreadspireBuilder.FLOOR_HEIGHT));
                // The top-floor chest stays locked until the boss is defeated; other chests stay
                // locked while a key spawner remains on their floor, which only happens on key
                // floors.
                boolean locked = floor == 11 ? !state.bossDefeated
                        : hasKeySpawnerOnFloor(level, state, floor);
                if (locked) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.FAIL);
                    event.getEntity().m_213846_(Component.m_237115_(floor == 11
                            ? "message.classictowers.boss_chest_locked"
                            : "message.classictowers.floor_chest_locked"));
                    return;
                }
            }
        }
    }

    private static boolean hasKeySpawnerOnFloor(ServerLevel level, DreadspireSavedData.State state, int floor) {
        return findKeySpawner(level, state, floor) != null;
    }

    /**
     * Returns the first spawner position on a key floor whose block entity is a spawner flagged
     * RebattledKeySpawner in its persistent data, or null if none; non-key floors always give
     * null.
     */
    private static BlockPos findKeySpawner(ServerLevel level, DreadspireSavedData.State state, int floor) {
        if (!DreadspireBuilder.isKeyFloor(floor)) return null;
        for (BlockPos pos : DreadspireBuilder.spawnerPositions(state.base, state.layout, floor)) {
            if (isKeySpawner(level, pos)) return pos;
        }
        return null;
    }

    private static boolean isKeySpawner(ServerLevel level, BlockPos pos) {
        return level.m_7702_(pos) instanceof SpawnerBlockEntity spawner
                && spawner.getPersistentData().m_128471_("RebattledKeySpawner");
    }

    /**
     * Inclusive box of 19 blocks either side of the base horizontally and 0..108 above it.
     */
    private static boolean insideTower(DreadspireSavedData.State state, BlockPos pos) {
        int dx = pos.m_123341_() - state.base.m_123341_();
        int dz = pos.m_123343_() - state.base.m_123343_();
        int dy = pos.m_123342_() - state.base.m_123342_();
        return Math.abs(dx) <= 19 && Math.abs(dz) <= 19 && dy >= 0 && dy <= 108;
    }

    /**
     * Marks only the first tower with this exact base. Its outcome stays 0 until a player calls
     * resolveNearest.
     */
    public static void onBossDefeated(ServerLevel level, BlockPos base) {
        DreadspireSavedData data = DreadspireSavedData.get(level);
        for (DreadspireSavedData.State state : data.states()) {
            if (!state.base.equals(base)) continue;
            state.bossDefeated = true;
            data.m_77762_();
            level.m_7654_().m_6846_().m_240416_(Component.m_237115_("message.classictowers.choose_outcome"), false);
            return;
        }
    }

    /**
     * Picks, among towers with the boss defeated and no outcome yet, the one with the smallest
     * m_123331_ value from the player's position below 6400, and returns false when none
     * qualifies. Purge sets outcome 1 and starts purgeY at 108 for tickPurge; salvage sets outcome
     * 2 and converts the tower immediately. Both reopen the entrance.
     */
    public static boolean resolveNearest(ServerPlayer player, boolean purge) {
        ServerLevel level = player.m_284548_();
        DreadspireSavedData data = DreadspireSavedData.get(level);
        DreadspireSavedData.State nearest = null;
        double nearestDistanceSqr = 6400.0;
        for (DreadspireSavedData.State state : data.states()) {
            double candidate = state.base.m_123331_(player.m_20183_());
            if (state.bossDefeated && state.outcome == 0 && candidate < nearestDistanceSqr) {
                nearest = state;
                nearestDistanceSqr = candidate;
            }
        }
        if (nearest == null) return false;
        if (purge) {
            nearest.outcome = 1;
            nearest.purgeY = 108;
            setEntranceLock(level, nearest, false);
        } else {
            nearest.outcome = 2;
            salvage(level, nearest);
        }
        data.m_77762_();
        return true;
    }

    private static void salvage(ServerLevel level, DreadspireSavedData.State state) {
        // Only floors 0..10 lose their spawners; floor 11 is not touched here.
        for (int floor = 0; floor < 11; floor++) {
            for (BlockPos pos : DreadspireBuilder.spawnerPositions(state.base, state.layout, floor)) {
                if (level.m_7702_(pos) instanceof SpawnerBlockEntity) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        // Places f_50273_ one block above the base and f_50268_ at the base itself.
        level.m_7731_(state.base.m_7494_(), Blocks.f_50273_.m_49966_(), 3);
        level.m_7731_(state.base, Blocks.f_50268_.m_49966_(), 3);
        setEntranceLock(level, state, false);
        level.m_7654_().m_6846_().m_240416_(Component.m_237115_("message.classictowers.salvaged"), false);
    }

    private static void setEntranceLock(ServerLevel level, DreadspireSavedData.State state, boolean locked) {
        // The opening is 3 wide and 3 tall at y 1..3. It sits at z 15 for CITADEL and 17
        // otherwise, and GIGA shifts it to x -11..-9.
        int centerX = state.layout == DreadspireLayout.GIGA ? -10 : 0;
        int z = state.layout == DreadspireLayout.CITADEL ? 15 : 17;
        for (int x = centerX - 1; x <= centerX + 1; x++) for (int y = 1; y <= 3; y++) {
            level.m_7731_(state.base.m_7918_(x, y, z), locked ? Blocks.f_50183_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private static void tickPurge(ServerLevel level, DreadspireSavedData.State state) {
        // One layer is removed per call, every 5 ticks, from 108 down to -18, which is 127 layers
        // or about 635 ticks. After that the outcome becomes 3 (purged).
        if (state.purgeY < -18) {
            state.outcome = 3;
            level.m_7654_().m_6846_().m_240416_(Component.m_237115_("message.classictowers.purged"), false);
            return;
        }
        for (int x = -DreadspireBuilder.RADIUS; x <= DreadspireBuilder.RADIUS; x++) for (int z = -DreadspireBuilder.RADIUS; z <= DreadspireBuilder.RADIUS; z++) {
            // Only cells in the layout's footprint within RADIUS are cleared; flag 2 is passed
            // instead of the 3 used elsewhere.
            if (!DreadspireBuilder.isLayoutFootprint(state.layout, x, z)) continue;
            level.m_7731_(state.base.m_7918_(x, state.purgeY, z), Blocks.f_50016_.m_49966_(), 2);
        }
        level.m_8767_(ParticleTypes.f_123813_, state.base.m_123341_(), state.base.m_123342_() + state.purgeY,
                state.base.m_123343_(), 4, 9.0, 1.0, 9.0, 0.05);
        state.purgeY--;
    }

    /**
     * Only the floor-message cache is cleared; tower state lives in the saved data and is
     * untouched.
     */
    public static void clearRuntime() { PLAYER_FLOORS.clear(); }

    private DreadspireManager() {}
}
