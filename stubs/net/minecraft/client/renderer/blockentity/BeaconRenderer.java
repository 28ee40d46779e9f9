// Stand-in for the host (Minecraft/Forge), not the real game: draws a beacon-style beam.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class BeaconRenderer {
    public static final ResourceLocation f_112102_ =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/beacon_beam.png");

    private BeaconRenderer() {
    }

    // A spinning square core (opaque) and a wider still glow (translucent) from yOffset up by height,
    // centred on (0.5, 0.5) in the current frame; 4 sides of 4 vertices each.
    public static void m_112184_(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                                 float partialTick, float textureScale, long gameTime, int yOffset,
                                 int height, float[] color, float beamRadius, float glowRadius) {
        float time = Math.floorMod(gameTime, 40) + partialTick;
        float y0 = yOffset;
        float y1 = yOffset + height;
        float v1 = height * textureScale;
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_85836_();
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(time * 2.25f)));
        sides(pose, buffers.m_6299_(RenderType.m_110460_(texture, false)), beamRadius, y0, y1, v1, color, 1.0f);
        pose.m_85849_();
        sides(pose, buffers.m_6299_(RenderType.m_110460_(texture, true)), glowRadius, y0, y1, v1, color, 0.125f);
        pose.m_85849_();
    }

    private static void sides(PoseStack pose, VertexConsumer out, float r, float y0, float y1, float v1,
                              float[] color, float alpha) {
        float[][] corners = {{-r, -r}, {r, -r}, {r, r}, {-r, r}};
        Matrix4f m = pose.pose();
        for (int s = 0; s < 4; s++) {
            float[] a = corners[s];
            float[] b = corners[(s + 1) % 4];
            Vector3f n = pose.normal().transform(new Vector3f(a[0] + b[0], 0, a[1] + b[1])).normalize();
            float[][] quad = {{a[0], y0, a[1], 0, v1}, {a[0], y1, a[1], 0, 0}, {b[0], y1, b[1], 1, 0}, {b[0], y0, b[1], 1, v1}};
            for (float[] q : quad) {
                Vector4f p = m.transform(new Vector4f(q[0], q[1], q[2], 1));
                out.vertex(p.x, p.y, p.z, color[0], color[1], color[2], alpha, q[3], q[4], OverlayTexture.f_118083_,
                        15728880, n.x, n.y, n.z);
            }
        }
    }
}
