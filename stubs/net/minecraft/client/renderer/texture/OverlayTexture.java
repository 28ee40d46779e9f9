// Stand-in for the host (Minecraft/Forge), not the real game: packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    // no hurt tint, no white flash (u 0, v 10 packed as v << 16 | u)
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
