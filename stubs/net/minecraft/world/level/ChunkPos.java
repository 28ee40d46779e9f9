// Stand-in for the host (Minecraft/Forge), not the real game: a chunk's coordinates.
package net.minecraft.world.level;

public class ChunkPos {
    private final int x;
    private final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    // Middle block x / z.
    public int m_151390_() {
        return (x << 4) + 8;
    }

    public int m_151393_() {
        return (z << 4) + 8;
    }
}
