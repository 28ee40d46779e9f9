// Stand-in for the host (Minecraft/Forge), not the real game: listener priorities, first to last.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, NORMAL
}
