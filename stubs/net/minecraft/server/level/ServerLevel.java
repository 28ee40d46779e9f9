// Stand-in for the host (Minecraft/Forge), not the real game: a server-side level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, int groundY, long seed, DimensionDataStorage dataStorage) {
        super(groundY, seed);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public Scoreboard m_6188_() {
        return server.getScoreboard();
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    // sendParticles: recorded, returns the count sent.
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // The host returns how many players were sent the particles; this stub returns the
        // requested count even when no player is present.
        record("particle " + type.m_5942_());
        return count;
    }

    // Ticks every live entity (players included), then drops removed non-player entities.
    public void tick() {
        gameTime++;
        for (Entity e : allEntities()) {
            if (!e.m_213877_()) {
                e.m_8119_();
            }
        }
        entities.removeIf(Entity::m_213877_);
    }
}
