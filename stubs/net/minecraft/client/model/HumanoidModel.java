// Stand-in for the host (Minecraft/Forge), not the real game: a head, body, two arms and two legs.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    private final ModelPart[] parts;

    public HumanoidModel(ModelPart root) {
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        parts = new ModelPart[]{root.m_171324_("head"), root.m_171324_("hat"), root.m_171324_("body"),
                f_102811_, f_102812_, root.m_171324_("right_leg"), root.m_171324_("left_leg")};
    }

    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", box(0, 0, false, -4, -8, -4, 8, 8, 8, grow), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("hat", box(32, 0, false, -4, -8, -4, 8, 8, 8, grow.m_171469_(0.5f)),
                PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("body", box(16, 16, false, -4, 0, -2, 8, 12, 4, grow), PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("right_arm", box(40, 16, false, -3, -2, -2, 4, 12, 4, grow),
                PartPose.m_171419_(-5, 2 + yOffset, 0));
        root.m_171599_("left_arm", box(40, 16, true, -1, -2, -2, 4, 12, 4, grow),
                PartPose.m_171419_(5, 2 + yOffset, 0));
        root.m_171599_("right_leg", box(0, 16, false, -2, 0, -2, 4, 12, 4, grow),
                PartPose.m_171419_(-1.9f, 12 + yOffset, 0));
        root.m_171599_("left_leg", box(0, 16, true, -2, 0, -2, 4, 12, 4, grow),
                PartPose.m_171419_(1.9f, 12 + yOffset, 0));
        return mesh;
    }

    private static CubeListBuilder box(int u, int v, boolean mirror, float x, float y, float z,
                                       float w, float h, float d, CubeDeformation grow) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171555_(mirror).m_171488_(x, y, z, w, h, d, grow);
    }

    // Head follows the look angles; arms and legs swing opposite each other while walking.
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        for (int i = 0; i < 2; i++) {
            parts[i].f_104204_ = (float) Math.toRadians(netHeadYaw);
            parts[i].f_104203_ = (float) Math.toRadians(headPitch);
        }
        float swing = (float) Math.cos(limbSwing * 0.6662f);
        f_102811_.f_104203_ = -swing * limbSwingAmount;
        f_102812_.f_104203_ = swing * limbSwingAmount;
        f_102811_.f_104205_ = 0;
        f_102812_.f_104205_ = 0;
        parts[5].f_104203_ = swing * 1.4f * limbSwingAmount;
        parts[6].f_104203_ = -swing * 1.4f * limbSwingAmount;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        for (ModelPart part : parts) {
            part.m_104306_(pose, out, light, overlay, red, green, blue, alpha);
        }
    }
}
