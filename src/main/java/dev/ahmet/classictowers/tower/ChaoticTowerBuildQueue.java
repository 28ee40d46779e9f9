/*
 * Spreads the building of queued chaotic towers over server ticks, two layers per tick, instead of
 * building a whole tower at once. enqueue appends a Task to one shared static FIFO queue.
 * onServerTick works only on the task at the head, building from its nextY until nextY passes
 * ChaoticTowerBuilder.MAX_Y. It then registers the tower with ChaoticTowerManager, sends the
 * translated completion message and dequeues the task, so towers queued later wait for earlier
 * ones to finish.
 */
package dev.ahmet.classictowers.tower;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;

public final class ChaoticTowerBuildQueue {
    private static final Queue<Task> TASKS = new ArrayDeque<>();

    private ChaoticTowerBuildQueue() {
    }

    public static void enqueue(ServerLevel level, BlockPos base) {
        TASKS.add(new Task(level, base.m_7949_()));
    }

    // Builds two layers of the oldest queued tower per server tick.
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || TASKS.isEmpty()) {
            return;
        }

        Task task = TASKS.peek();
        // A task whose level belongs to a different server than the one ticking is dropped without
        // building, so it cannot hold up the tasks behind it.
        if (task.level.m_7654_() != event.getServer()) {
            TASKS.remove();
            return;
        }

        // Example: with nextY at 10 this tick builds layers 10 and 11 and sets nextY to 12; the
        // min keeps the last slice from passing MAX_Y.
        int maxY = Math.min(ChaoticTowerBuilder.MAX_Y, task.nextY + 1);
        ChaoticTowerBuilder.buildSlice(task.level, task.base, task.nextY, maxY);
        task.nextY = maxY + 1;
        // Returns while layers remain; once nextY is past MAX_Y the tower is finished and the
        // completion steps below run exactly once.
        if (task.nextY <= ChaoticTowerBuilder.MAX_Y) {
            return;
        }

        ChaoticTowerManager.register(task.level, task.base);
        task.level.m_7654_().m_6846_().m_240416_(Component.m_237115_("message.classictowers.chaotic_tower_constructed"), false);
        TASKS.remove();
    }

    public static void clear() {
        TASKS.clear();
    }

    private static final class Task {
        private final ServerLevel level;
        private final BlockPos base;
        /**
         * Each task starts building at the builder's lowest layer.
         */
        private int nextY = ChaoticTowerBuilder.MIN_Y;

        private Task(ServerLevel level, BlockPos base) {
            this.level = level;
            this.base = base;
        }
    }
}
