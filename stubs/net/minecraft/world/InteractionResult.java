// Stand-in for the host (Minecraft/Forge), not the real game: outcome of an interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL
}
