// Stand-in for the host (Minecraft/Forge), not the real game: the root of a part tree.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public final class MeshDefinition {
    private final PartDefinition root = new PartDefinition(CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 0, 0));

    public PartDefinition m_171576_() {
        return root;
    }
}
