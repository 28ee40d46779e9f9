// Stand-in for the host (Minecraft/Forge), not the real game: boss bar base (state lives in ServerBossEvent).
package net.minecraft.world;

public abstract class BossEvent {
    public enum BossBarColor {
        RED, PURPLE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
