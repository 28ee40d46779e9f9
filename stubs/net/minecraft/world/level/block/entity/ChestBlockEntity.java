// Stand-in for the host (Minecraft/Forge), not the real game: chest contents by loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

public class ChestBlockEntity extends BlockEntity {
    private ResourceLocation lootTable;

    // setLootTable: the seed is not kept, the chest is never filled.
    public void m_59626_(ResourceLocation table, long seed) {
        this.lootTable = table;
    }

    @Override
    public String toString() {
        return "chest loot=" + lootTable + dataSuffix();
    }
}
