// Stand-in for the host (Minecraft/Forge), not the real game: physical side enum.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
