// Stand-in for the host (Minecraft/Forge), not the real game: structure manager handed to pieces (unused by the mod).
package net.minecraft.world.level;

public class StructureManager {
}
