// Stand-in for the host (Minecraft/Forge), not the real game: a mesh with its texture size.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class LayerDefinition {
    private final MeshDefinition mesh;
    private final int texW;
    private final int texH;

    private LayerDefinition(MeshDefinition mesh, int texW, int texH) {
        this.mesh = mesh;
        this.texW = texW;
        this.texH = texH;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int texW, int texH) {
        return new LayerDefinition(mesh, texW, texH);
    }

    // Host glue: a fresh ModelPart tree from this definition.
    public ModelPart bakeRoot() {
        return mesh.m_171576_().bake(texW, texH);
    }
}
