// Stand-in for the host (Minecraft/Forge), not the real game: draws a beacon-style beam.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class BeaconRenderer {
    public static final ResourceLocation f_112102_ =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/beacon_beam.png");

    private BeaconRenderer() {
    }

    // A square core (opaque) and a wider glow (translucent) from yOffset up by height, centred on
    // (0.5, 0.5) in the current frame; 4 sides of 4 vertices each.
    public static void m_112184_(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                                 float partialTick, float textureScale, long gameTime, int yOffset,
                                 int height, float[] color, float beamRadius, float glowRadius) {
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        // Colour, partial tick, texture scale and game time are ignored. Every vertex is white
        // with zero UVs, whereas the game tints the beam and scrolls and rotates it over time.
        sides(pose.pose(), buffers.m_6299_(RenderType.m_110460_(texture, false)), beamRadius, yOffset, yOffset + height);
        sides(pose.pose(), buffers.m_6299_(RenderType.m_110460_(texture, true)), glowRadius, yOffset, yOffset + height);
        pose.m_85849_();
    }

    private static void sides(Matrix4f m, VertexConsumer out, float r, float y0, float y1) {
        float[][] corners = {{-r, -r}, {r, -r}, {r, r}, {-r, r}};
        for (int s = 0; s < 4; s++) {
            float[] a = corners[s];
            float[] b = corners[(s + 1) % 4];
            float[][] quad = {{a[0], y0, a[1]}, {a[0], y1, a[1]}, {b[0], y1, b[1]}, {b[0], y0, b[1]}};
            for (float[] q : quad) {
                Vector4f p = m.transform(new Vector4f(q[0], q[1], q[2], 1));
                out.vertex(p.x, p.y, p.z, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0);
            }
        }
    }
}
