// Stand-in for the host (Minecraft/Forge), not the real game: data attached to a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    private CompoundTag persistentData;

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // setChanged: nothing to flush here.
    public void m_6596_() {
    }

    protected String dataSuffix() {
        return persistentData == null ? "" : " data=" + persistentData;
    }
}
