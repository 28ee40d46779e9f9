// Stand-in for the host (Minecraft/Forge), not the real game: a ray clip against blocks.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction face, BlockPos pos, boolean inside) {
        this(location, false);
    }

    private BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    /** Nothing was hit; location is the ray's end. */
    public static BlockHitResult m_82426_(Vec3 location, Direction face, BlockPos pos) {
        return new BlockHitResult(location, true);
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
