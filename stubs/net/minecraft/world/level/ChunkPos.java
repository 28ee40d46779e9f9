// Stand-in for the host (Minecraft/Forge), not the real game: a chunk's coordinates.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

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

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
