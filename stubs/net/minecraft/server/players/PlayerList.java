// Stand-in for the host (Minecraft/Forge), not the real game: the server's players.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;

public class PlayerList {
    // broadcastSystemMessage: printed.
    public void m_240416_(Component message, boolean overlay) {
        System.out.println("[broadcast] " + message.getString());
    }
}
