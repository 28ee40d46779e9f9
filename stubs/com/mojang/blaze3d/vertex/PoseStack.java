// Stand-in for the host (Minecraft/Forge), not the real game: a stack of pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final ArrayDeque<Matrix4f> saved = new ArrayDeque<>();
    private Matrix4f pose = new Matrix4f();

    public void m_85836_() {
        saved.push(new Matrix4f(pose));
    }

    public void m_85849_() {
        pose = saved.pop();
    }

    public void m_85837_(double x, double y, double z) {
        pose.translate((float) x, (float) y, (float) z);
    }

    public void m_85841_(float x, float y, float z) {
        pose.scale(x, y, z);
    }

    public void m_252781_(Quaternionf rotation) {
        pose.rotate(rotation);
    }

    // Host glue: the current pose matrix.
    public Matrix4f pose() {
        return pose;
    }
}
