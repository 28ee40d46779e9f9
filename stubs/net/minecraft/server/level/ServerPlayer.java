// Stand-in for the host (Minecraft/Forge), not the real game: the server-side player.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final String name;
    public int permissionLevel = 2;
    // boss bars this player sees (kept by ServerBossEvent)
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.name = name;
    }

    /**
     * Here a plain field defaulting to 2 decides this; the host looks up the player's operator
     * level on the server.
     */
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    public String m_6302_() {
        return name;
    }

    @Override
    public void m_213846_(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }
}
