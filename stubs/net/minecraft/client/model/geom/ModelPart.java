// Stand-in for the host (Minecraft/Forge), not the real game: a baked model part tree.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    private float z;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final PartPose initial;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose initial) {
        this.cubes = cubes;
        this.children = children;
        this.initial = initial;
        m_233569_();
    }

    /**
     * A missing name gives null in this stub, unlike the game, which throws
     * NoSuchElementException.
     */
    public ModelPart m_171324_(String name) {
        return children.get(name);
    }

    // This part and every part below it.
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void m_233569_() {
        f_104200_ = initial.x;
        f_104201_ = initial.y;
        z = initial.z;
        f_104203_ = initial.xRot;
        f_104204_ = initial.yRot;
        f_104205_ = initial.zRot;
    }

    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        pose.m_85836_();
        pose.m_85837_(f_104200_ / 16.0, f_104201_ / 16.0, z / 16.0);
        pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        for (Cube cube : cubes) {
            cube.emit(pose.pose(), out, light, overlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(pose, out, light, overlay, red, green, blue, alpha);
        }
        pose.m_85849_();
    }

    // A box in model units (1/16 block); draws 6 faces of 4 vertices.
    public static final class Cube {
        // Corner index bits: 1 = max x, 2 = max y, 4 = max z. Faces: -x, +x, -y, +y, -z, +z.
        private static final int[][] QUADS = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4},
                {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};
        private final float[] min;
        private final float[] max;

        public Cube(float x, float y, float z, float w, float h, float d, float grow) {
            min = new float[]{(x - grow) / 16f, (y - grow) / 16f, (z - grow) / 16f};
            max = new float[]{(x + w + grow) / 16f, (y + h + grow) / 16f, (z + d + grow) / 16f};
        }

        void emit(Matrix4f pose, VertexConsumer out, int light, int overlay,
                  float red, float green, float blue, float alpha) {
            Vector4f p = new Vector4f();
            for (int[] quad : QUADS) {
                for (int c : quad) {
                    p.set((c & 1) != 0 ? max[0] : min[0], (c & 2) != 0 ? max[1] : min[1],
                            (c & 4) != 0 ? max[2] : min[2], 1f);
                    pose.transform(p);
                    // Vertices carry zero texture coordinates and zero normals here, unlike the
                    // game's cubes, which send each face's UVs and normal.
                    out.vertex(p.x, p.y, p.z, red, green, blue, alpha, 0, 0, overlay, light, 0, 0, 0);
                }
            }
        }
    }
}
