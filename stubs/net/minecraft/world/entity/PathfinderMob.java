// Stand-in for the host (Minecraft/Forge), not the real game: a mob that walks (also plain creatures like the pig).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
