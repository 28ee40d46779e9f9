// Stand-in for the host (Minecraft/Forge), not the real game: counts the vertices each render type receives.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import java.util.TreeMap;

public final class CountingBufferSource implements MultiBufferSource {
    private final Map<String, Integer> counts = new TreeMap<>();

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        String key = type.toString();
        return (x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> counts.merge(key, 1, Integer::sum);
    }

    // "<render type name> <texture id>" -> vertices received
    public Map<String, Integer> counts() {
        return counts;
    }
}
