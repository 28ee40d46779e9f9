// Stand-in for the host (Minecraft/Forge), not the real game: the server's players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public void add(ServerPlayer player) {
        players.add(player);
    }

    // broadcastSystemMessage: printed.
    public void m_240416_(Component message, boolean overlay) {
        System.out.println("[broadcast] " + message.getString());
    }
}
