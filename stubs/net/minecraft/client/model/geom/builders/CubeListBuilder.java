// Stand-in for the host (Minecraft/Forge), not the real game: collects the boxes of one part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.client.model.geom.ModelPart;

public final class CubeListBuilder {
    // each box, baked once the texture size is known
    private final List<BiFunction<Integer, Integer, ModelPart.Cube>> boxes = new ArrayList<>();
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
        int u = this.u, v = this.v;
        boolean mirror = this.mirror;
        boxes.add((texW, texH) -> new ModelPart.Cube(u, v, x, y, z, w, h, d, grow.grow, mirror, texW, texH));
        return this;
    }

    List<ModelPart.Cube> bake(int texW, int texH) {
        return boxes.stream().map(box -> box.apply(texW, texH)).toList();
    }
}
