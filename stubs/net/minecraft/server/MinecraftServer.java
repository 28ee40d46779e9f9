// Stand-in for the host (Minecraft/Forge), not the real game: the server loop (levels, tasks, tick events).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Map<String, CompoundTag> savedData;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer(Map<String, CompoundTag> savedData) {
        this.savedData = savedData;
    }

    public ServerLevel createLevel(int groundY, long seed) {
        String prefix = levels.isEmpty() ? "" : "level" + levels.size() + "/";
        ServerLevel level = new ServerLevel(this, groundY, seed, new DimensionDataStorage(savedData, prefix));
        levels.add(level);
        return level;
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    // Runs on the next tick.
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        // counted before the levels tick: at END it equals a fresh level's game time
        tickCount++;
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        for (ServerLevel level : levels) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerLevel level : levels) {
            // The host also saves players and every level's chunks when stopping; this stub saves
            // only each level's data storage.
            level.m_8895_().save();
        }
    }
}
