// Stand-in for the host (Minecraft/Forge), not the real game: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE
}
