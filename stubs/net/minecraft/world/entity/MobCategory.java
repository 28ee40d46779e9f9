// Stand-in for the host (Minecraft/Forge), not the real game: mob categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
