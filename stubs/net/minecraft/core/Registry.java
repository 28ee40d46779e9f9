// Stand-in for the host (Minecraft/Forge), not the real game: registry marker type for registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
