// Stand-in for the host (Minecraft/Forge), not the real game: a count of one item kind.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemStack {
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    private ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Block block, int count) {
        this(Item.byBlock(block), count);
    }

    @Override
    public String toString() {
        return item + " x" + count;
    }
}
