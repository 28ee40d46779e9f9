// Stand-in for the host (Minecraft/Forge), not the real game: a game registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    T getValue(ResourceLocation key);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation key);

    void register(ResourceLocation key, T value);
}
