// Stand-in for the host (Minecraft/Forge), not the real game: collects the boxes of one part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public final class CubeListBuilder {
    private final List<float[]> boxes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171480_() {
        return m_171555_(true);
    }

    public CubeListBuilder m_171555_(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_);
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        boxes.add(new float[]{u, v, x, y, z, w, h, d, grow.grow, mirror ? 1 : 0});
        return this;
    }

    List<ModelPart.Cube> bake(int texW, int texH) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (float[] b : boxes) {
            cubes.add(new ModelPart.Cube((int) b[0], (int) b[1], b[2], b[3], b[4], b[5], b[6], b[7],
                    b[8], b[8], b[8], b[9] != 0, texW, texH));
        }
        return cubes;
    }
}
