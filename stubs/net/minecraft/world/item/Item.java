// Stand-in for the host (Minecraft/Forge), not the real game: an item kind with its id.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();
    private final ResourceLocation id;

    protected Item(ResourceLocation id) {
        this.id = id;
    }

    /** The item of that id, made on first use. */
    public static synchronized Item byId(ResourceLocation id) {
        return BY_ID.computeIfAbsent(id, Item::new);
    }

    /** The item form of a block: same id as the block. */
    public static Item byBlock(Block block) {
        return byId(ForgeRegistries.BLOCKS.getKey(block));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
