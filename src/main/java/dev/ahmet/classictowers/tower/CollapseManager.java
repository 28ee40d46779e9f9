/*
 * Runs delayed, staged tower collapses whose progress persists in per-level saved data. schedule
 * stores a CollapseTask in the level's data and plays a start sound at the roof. The server tick
 * handler ticks every level's data at the end of each tick. Each task counts down its delay while
 * showing warning particles, then fires six bursts spaced by the configured interval. Each burst
 * moves one floor down from the roof and adds a sound, an explosion and the clearing of leftover
 * blocks in the footprint. After the last burst, blocks of one type can be removed from the
 * tower's column, and the task is dropped.
 */
package dev.ahmet.classictowers.tower;

import dev.ahmet.classictowers.ClassicTowersConfig;
import dev.ahmet.classictowers.entity.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;

public final class CollapseManager {
    private static final String DATA_NAME = "classictowers_collapses";

    private CollapseManager() {
    }

    /**
     * Delay is measured in ticks in which the task actually runs past the loaded-position check in
     * tick.
     */
    public static void schedule(ServerLevel level, BlockPos base, int height, int delayTicks) {
        CollapseData data = get(level);
        data.tasks.add(new CollapseTask(base.m_7949_(), height, delayTicks));
        data.m_77762_();
        BlockPos roof = base.m_6630_(height);
        level.m_5594_(null, roof, ModSounds.TOWER_BREAK_START.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Visits every level the server returns on each tick; get loads or creates that level's
        // data even when nothing was scheduled there.
        for (ServerLevel level : event.getServer().m_129785_()) {
            get(level).tick(level);
        }
    }

    public static void clear() {
        // Pending collapses live in per-level saved data, so there is nothing to clear here.
    }

    private static CollapseData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CollapseData::load, CollapseData::new, DATA_NAME);
    }

    private static final class CollapseTask {
        private final BlockPos base;
        private final int height;
        private int delay;
        private int cadence;
        private int burst;

        private CollapseTask(BlockPos base, int height, int delay) {
            this.base = base;
            this.height = height;
            this.delay = delay;
        }

        private static CollapseTask load(CompoundTag tag) {
            // Falls back to the "CurrentY" key when "Height" is absent.
            int savedHeight = tag.m_128441_("Height") ? tag.m_128451_("Height") : tag.m_128451_("CurrentY");
            CollapseTask task = new CollapseTask(BlockPos.m_122022_(tag.m_128454_("Base")), savedHeight, tag.m_128451_("Delay"));
            task.cadence = tag.m_128451_("Cadence");
            task.burst = tag.m_128451_("Burst");
            return task;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Base", base.m_121878_());
            tag.m_128405_("Height", height);
            tag.m_128405_("Delay", delay);
            tag.m_128405_("Cadence", cadence);
            tag.m_128405_("Burst", burst);
            return tag;
        }

        // Returns true once all bursts are done and the task can be dropped.
        private boolean tick(ServerLevel level) {
            // While m_46805_ is false for the base, the task freezes: neither the delay nor the
            // burst counters advance.
            if (!level.m_46805_(base)) {
                return false;
            }
            // Post-decrement: a delay of 3 shows warnings on three ticks and the first burst fires
            // on the fourth. After that, delay stays negative, so this branch is skipped.
            if (delay-- > 0) {
                createWarningEffects(level);
                return false;
            }

            // The first burst fires as soon as the delay ends. Each later burst waits until
            // cadence, raised once per tick, reaches the interval. With an interval of 20, ticks
            // raising cadence to 1..19 only show warnings, and the tick that makes it 20 fires.
            if (burst > 0 && ++cadence < ClassicTowersConfig.COLLAPSE_BURST_INTERVAL_TICKS.get()) {
                createWarningEffects(level);
                return false;
            }

            cadence = 0;
            // Burst 0 hits the roof at base y + height, and each later burst is one FLOOR_HEIGHT
            // lower; burst 5 is five floors below the roof.
            int burstY = base.m_123342_() + height - burst * TowerBuilder.FLOOR_HEIGHT;
            level.m_6263_(null, base.m_123341_(), burstY, base.m_123343_(), ModSounds.TOWER_CRUMBLE.get(),
                    SoundSource.HOSTILE, 2.5F, 0.9F + level.f_46441_.m_188501_() * 0.15F);
            level.m_255391_(null, base.m_123341_(), burstY, base.m_123343_(), ClassicTowersConfig.COLLAPSE_EXPLOSION_POWER.get().floatValue(),
                    true, Level.ExplosionInteraction.BLOCK);
            // Clears whatever the explosion left in the eight layers above the burst height,
            // inside the footprint only.
            cleanUpStragglers(level, burstY);

            burst++;
            // Bursts are numbered 0 to 5; after the sixth, returning true makes CollapseData
            // remove the task.
            if (burst < 6) {
                return false;
            }
            if (ClassicTowersConfig.COLLAPSE_CLEANUP_SPAWNERS.get()) {
                removeSpawners(level);
            }
            return true;
        }

        private void createWarningEffects(ServerLevel level) {
            // Uses the same height formula as the next burst, so warnings appear where the next
            // explosion will hit. A particle is spawned only when m_46467_() is a multiple of 4.
            int effectY = base.m_123342_() + height - burst * TowerBuilder.FLOOR_HEIGHT;
            if (level.m_46467_() % 4L == 0L) {
                double x = base.m_123341_() - 7 + level.f_46441_.m_188503_(15) + level.f_46441_.m_188500_();
                double z = base.m_123343_() - 7 + level.f_46441_.m_188503_(15) + level.f_46441_.m_188500_();
                level.m_8767_(level.f_46441_.m_188499_() ? ParticleTypes.f_123762_ : ParticleTypes.f_123756_,
                        x, effectY, z, 1, 0.1, 0.1, 0.1, 0.02);
            }
        }

        private void cleanUpStragglers(ServerLevel level, int burstY) {
            for (int x = TowerBuilder.MIN_X; x <= TowerBuilder.MAX_X; x++) {
                for (int z = TowerBuilder.MIN_Z; z <= TowerBuilder.MAX_Z; z++) {
                    if (!TowerBuilder.isInsideFootprint(x, z)) {
                        continue;
                    }
                    for (int y = 1; y < 9; y++) {
                        BlockPos pos = new BlockPos(base.m_123341_() + x, burstY + y, base.m_123343_() + z);
                        if (!level.m_8055_(pos).m_60795_()) {
                            // Replaces every block for which m_60795_ is false, using flag 2
                            // rather than the 3 used for the core in ChaoticTowerManager.
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
        }

        private void removeSpawners(ServerLevel level) {
            // Scans from the roof down to the base, clamped below by the level's m_141937_()
            // value, inside the same footprint used by the bursts.
            int minY = Math.max(base.m_123342_(), level.m_141937_());
            int maxY = base.m_123342_() + height;
            for (int x = TowerBuilder.MIN_X; x <= TowerBuilder.MAX_X; x++) {
                for (int z = TowerBuilder.MIN_Z; z <= TowerBuilder.MAX_Z; z++) {
                    if (!TowerBuilder.isInsideFootprint(x, z)) {
                        continue;
                    }
                    for (int y = maxY; y >= minY; y--) {
                        BlockPos pos = new BlockPos(base.m_123341_() + x, y, base.m_123343_() + z);
                        if (level.m_8055_(pos).m_60713_(Blocks.f_50085_)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the level's pending tasks in scheduling order, and load restores them from the "Tasks"
     * list that m_7176_ writes.
     */
    private static final class CollapseData extends SavedData {
        private final List<CollapseTask> tasks = new ArrayList<>();

        private static CollapseData load(CompoundTag tag) {
            CollapseData data = new CollapseData();
            ListTag list = tag.m_128437_("Tasks", 10);
            for (int i = 0; i < list.size(); i++) {
                data.tasks.add(CollapseTask.load(list.m_128728_(i)));
            }
            return data;
        }

        private void tick(ServerLevel level) {
            if (tasks.isEmpty()) {
                return;
            }
            Iterator<CollapseTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                // Removing through the iterator drops finished tasks during the pass without
                // disturbing the loop.
                if (iterator.next().tick(level)) {
                    iterator.remove();
                }
            }
            // Runs on every tick that had tasks, since delay, cadence or burst change on most of
            // them.
            m_77762_();
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (CollapseTask task : tasks) {
                list.add(task.save());
            }
            tag.m_128365_("Tasks", list);
            return tag;
        }
    }
}
