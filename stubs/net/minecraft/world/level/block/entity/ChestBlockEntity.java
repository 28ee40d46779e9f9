// Stand-in for the host (Minecraft/Forge), not the real game: chest contents by loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity {
    private ResourceLocation lootTable;
    private long lootSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    // setLootTable
    public void m_59626_(ResourceLocation table, long seed) {
        this.lootTable = table;
        this.lootSeed = seed;
    }

    @Override
    public String toString() {
        return "chest loot=" + lootTable + dataSuffix();
    }
}
