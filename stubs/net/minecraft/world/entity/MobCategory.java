// Stand-in for the host (Minecraft/Forge), not the real game: mob categories (the one the mod names).
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER
}
