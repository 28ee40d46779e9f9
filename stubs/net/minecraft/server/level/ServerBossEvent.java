// Stand-in for the host (Minecraft/Forge), not the real game: a boss bar (who sees it is kept in ServerPlayer.bossBars).
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private Component name;
    private BossEvent.BossBarColor color;
    private float progress = 1.0F;
    private boolean visible = true;

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        this.name = name;
        // The overlay argument is ignored here, unlike the host's boss bar, which keeps it.
        this.color = color;
    }

    public void m_6543_(ServerPlayer player) {
        player.bossBars.add(this);
    }

    public void m_6539_(ServerPlayer player) {
        player.bossBars.remove(this);
    }

    public void m_8321_(boolean visible) {
        this.visible = visible;
    }

    public void m_6451_(BossEvent.BossBarColor color) {
        this.color = color;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return String.format("bossbar \"%s\" %s %.0f%%%s", name.getString(), color, progress * 100,
                visible ? "" : " hidden");
    }
}
