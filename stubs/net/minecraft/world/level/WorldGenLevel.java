// Stand-in for the host (Minecraft/Forge), not the real game: level access during generation.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
