// Stand-in for the host (Minecraft/Forge), not the real game: data attached to a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos pos;
    protected final BlockState state;
    private CompoundTag persistentData;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // setChanged: nothing to flush here.
    public void m_6596_() {
    }

    // saveWithoutMetadata
    public CompoundTag m_187480_() {
        return new CompoundTag();
    }

    // load
    public void m_142466_(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return "block entity" + dataSuffix();
    }

    protected String dataSuffix() {
        return persistentData == null ? "" : " data=" + persistentData;
    }
}
