/*
 * Builds queued towers a few layers at a time so no single server tick places the whole structure.
 * On each END-phase tick only the head task advances: it builds a four-layer slice from its nextY
 * up to at most 108, then moves nextY past that slice. Once nextY passes 108, the tower is
 * registered with DreadspireManager, a constructed message is broadcast and the task leaves the
 * queue. Tasks therefore run one after another in insertion order, and onServerTick must be called
 * on every server tick for any of them to progress.
 */
package dev.ahmet.classictowers.tower;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;

public final class DreadspireBuildQueue {
    private static final Queue<Task> TASKS = new ArrayDeque<>();

    public static void enqueue(ServerLevel level, BlockPos base, DreadspireMutation mutation, DreadspireLayout layout) {
        TASKS.add(new Task(level, base.m_7949_(), mutation, layout));
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // START-phase ticks are ignored, so each server tick builds at most one slice.
        if (event.phase != TickEvent.Phase.END || TASKS.isEmpty()) return;
        Task task = TASKS.peek();
        // A task whose level belongs to a different server than the ticking one is dropped
        // unbuilt.
        if (task.level.m_7654_() != event.getServer()) {
            TASKS.remove();
            return;
        }
        int minY = task.nextY;
        // Starting from -18 the slices are -18..-15, -14..-11 and so on up to 106..108, where the
        // min cap trims the last slice to three layers, for 32 slices in total.
        int maxY = Math.min(108, minY + 3);
        DreadspireBuilder.buildSlice(task.level, task.base, task.mutation, task.layout, minY, maxY);
        task.nextY = maxY + 1;
        if (task.nextY > 108) {
            DreadspireManager.register(task.level, task.base, task.mutation, task.layout);
            task.level.m_7654_().m_6846_().m_240416_(Component.m_237115_("message.classictowers.dreadspire_constructed"), false);
            TASKS.remove();
        }
    }

    public static void clear() { TASKS.clear(); }

    private static final class Task {
        private final ServerLevel level;
        private final BlockPos base;
        private final DreadspireMutation mutation;
        private final DreadspireLayout layout;
        /**
         * Building starts 18 layers below the base position.
         */
        private int nextY = -18;
        private Task(ServerLevel level, BlockPos base, DreadspireMutation mutation, DreadspireLayout layout) {
            this.level = level;
            this.base = base;
            this.mutation = mutation;
            this.layout = layout;
        }
    }

    private DreadspireBuildQueue() {}
}
