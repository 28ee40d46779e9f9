// Stand-in for the host (Minecraft/Forge), not the real game: tag id.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
