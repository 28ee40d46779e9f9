// Stand-in for the host (Minecraft/Forge), not the real game: a stack of pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private record Saved(Matrix4f pose, Matrix3f normal) {
    }

    private final ArrayDeque<Saved> saved = new ArrayDeque<>();
    private Matrix4f pose = new Matrix4f();
    private Matrix3f normal = new Matrix3f();

    public void m_85836_() {
        saved.push(new Saved(new Matrix4f(pose), new Matrix3f(normal)));
    }

    public void m_85849_() {
        Saved top = saved.pop();
        pose = top.pose();
        normal = top.normal();
    }

    public void m_85837_(double x, double y, double z) {
        pose.translate((float) x, (float) y, (float) z);
    }

    public void m_85841_(float x, float y, float z) {
        pose.scale(x, y, z);
        normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void m_252781_(Quaternionf rotation) {
        pose.rotate(rotation);
        normal.rotate(rotation);
    }

    // Host glue: the current pose and normal matrices.
    public Matrix4f pose() {
        return pose;
    }

    public Matrix3f normal() {
        return normal;
    }
}
