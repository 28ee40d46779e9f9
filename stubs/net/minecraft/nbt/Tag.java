// Stand-in for the host (Minecraft/Forge), not the real game: an NBT tag.
package net.minecraft.nbt;

public interface Tag {
    /** Tag type id (10 = compound, 9 = list). */
    byte m_7060_();

    Tag m_6426_();
}
