// Stand-in for the host (Minecraft/Forge), not the real game: structure type = its codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> m_226879_();
}
