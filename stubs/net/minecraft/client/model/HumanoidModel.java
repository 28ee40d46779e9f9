// Stand-in for the host (Minecraft/Forge), not the real game: a head, body, two arms and two legs.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Arrays;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final String[] NAMES = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    private final ModelPart[] parts;

    public HumanoidModel(ModelPart root) {
        parts = Arrays.stream(NAMES).map(root::m_171324_).toArray(ModelPart[]::new);
        f_102811_ = parts[3];
        f_102812_ = parts[4];
    }

    // One plain box per part, 4 units wide and deep, hanging from its pivot: head and hat above the
    // body, an arm on each side of it, the legs below.
    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        float[] pivotX = {0, 0, 0, -4, 4, -2, 2};
        for (int i = 0; i < NAMES.length; i++) {
            mesh.m_171576_().m_171599_(NAMES[i], CubeListBuilder.m_171558_().m_171488_(-2, i < 2 ? -8 : 0, -2, 4,
                    i < 2 ? 8 : 12, 4, grow), PartPose.m_171419_(pivotX[i], (i < 5 ? 0 : 12) + yOffset, 0));
        }
        return mesh;
    }

    // Head follows the look angles; arms and legs swing opposite each other while walking.
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        for (int i = 0; i < 2; i++) {
            parts[i].f_104204_ = (float) Math.toRadians(netHeadYaw);
            parts[i].f_104203_ = (float) Math.toRadians(headPitch);
        }
        float swing = (float) Math.cos(limbSwing) * limbSwingAmount;
        f_102811_.f_104203_ = -swing;
        f_102812_.f_104203_ = swing;
        parts[5].f_104203_ = swing;
        parts[6].f_104203_ = -swing;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        for (ModelPart part : parts) {
            part.m_104306_(pose, out, light, overlay, red, green, blue, alpha);
        }
    }
}
