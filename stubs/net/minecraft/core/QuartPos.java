// Stand-in for the host (Minecraft/Forge), not the real game: quarter-resolution coordinates.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int m_175400_(int block) {
        return block >> 2;
    }
}
