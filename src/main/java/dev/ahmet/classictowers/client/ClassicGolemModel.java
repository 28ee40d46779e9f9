/*
 * Humanoid model for the tower guardian that keeps the parent's pose and, while the counter read
 * from the guardian is positive, overrides the rotation of two parts with a value swept by a
 * triangle wave of period 10. LAYER and createBodyLayer are paired when layers are registered, and
 * the renderer bakes its root from that layer.
 */
package dev.ahmet.classictowers.client;

import dev.ahmet.classictowers.entity.TowerGuardian;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

public final class ClassicGolemModel extends HumanoidModel<TowerGuardian> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("classictowers", "classic_golem"), "main");

    public ClassicGolemModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0f), 64, 32);
    }

    @Override
    public void m_6973_(TowerGuardian guardian, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        super.m_6973_(guardian, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        int attackTicks = guardian.m_28874_();
        if (attackTicks <= 0) {
            return;
        }

        // The wave maps the counter onto -1..1: 10 gives (|0 - 5| - 2.5) / 2.5 = 1 and a rotation
        // of -0.5, 5 gives -1 and -3.5, and 7 gives -0.2 and -2.3.
        float strike = triangleWave(attackTicks, 10.0f);
        this.f_102811_.f_104203_ = -2.0f + 1.5f * strike;
        this.f_102812_.f_104203_ = -2.0f + 1.5f * strike;
    }

    private static float triangleWave(float value, float period) {
        return (Math.abs(value % period - period * 0.5f) - period * 0.25f) / (period * 0.25f);
    }
}
