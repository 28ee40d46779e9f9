// Stand-in for the host (Minecraft/Forge), not the real game: chest half type.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
