// Stand-in for the host (Minecraft/Forge), not the real game: a mesh (its texture size is not kept).
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) {
        this.mesh = mesh;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int texW, int texH) {
        return new LayerDefinition(mesh);
    }

    // Host glue: a fresh ModelPart tree from this definition.
    public ModelPart bakeRoot() {
        return mesh.m_171576_().bake();
    }
}
