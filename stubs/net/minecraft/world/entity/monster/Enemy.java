// Stand-in for the host (Minecraft/Forge), not the real game: marker for hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
