// Stand-in for the host (Minecraft/Forge), not the real game: receives vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    // Host glue: one full vertex (position already transformed by the pose).
    void vertex(float x, float y, float z, float red, float green, float blue, float alpha,
                float u, float v, int overlay, int light, float nx, float ny, float nz);
}
