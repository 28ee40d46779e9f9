// Stand-in for the host (Minecraft/Forge), not the real game: vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_42415_ = Item.byId(new ResourceLocation("minecraft", "diamond"));
    public static final Item f_42451_ = Item.byId(new ResourceLocation("minecraft", "redstone"));
}
