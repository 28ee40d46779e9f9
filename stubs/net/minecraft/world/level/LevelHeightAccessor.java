// Stand-in for the host (Minecraft/Forge), not the real game: build height limits.
package net.minecraft.world.level;

@FunctionalInterface
public interface LevelHeightAccessor {
    // Max build height (exclusive).
    int m_151558_();
}
