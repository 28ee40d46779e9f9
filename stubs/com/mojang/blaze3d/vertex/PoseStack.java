// Stand-in for the host (Minecraft/Forge), not the real game: a stack of pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final ArrayDeque<Matrix4f[]> saved = new ArrayDeque<>();
    private Matrix4f pose = new Matrix4f();
    private Matrix3f normal = new Matrix3f();

    public void m_85836_() {
        saved.push(new Matrix4f[]{new Matrix4f(pose), new Matrix4f().set(normal)});
    }

    public void m_85849_() {
        Matrix4f[] top = saved.pop();
        pose = top[0];
        normal = new Matrix3f().set(top[1]);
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
