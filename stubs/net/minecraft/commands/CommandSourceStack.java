// Stand-in for the host (Minecraft/Forge), not the real game: a player's command source.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Always backed by a player, so its player getter never throws, and success messages ignore
 * broadcastToOps.
 */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public boolean m_6761_(int level) {
        return player.m_20310_(level);
    }

    public ServerLevel m_81372_() {
        return (ServerLevel) player.m_9236_();
    }

    public Vec3 m_81371_() {
        return player.m_20182_();
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        return player;
    }

    public void m_81352_(Component message) {
        player.m_213846_(message);
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        player.m_213846_(message.get());
    }
}
