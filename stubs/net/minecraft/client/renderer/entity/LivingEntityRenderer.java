// Stand-in for the host (Minecraft/Forge), not the real game: draws a living entity's model and layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the model turned by 180 minus entityYaw, then each added layer in order; unlike Minecraft,
 * shadowRadius is dropped, head yaw and pitch are always 0, and limb swing comes from the current
 * horizontal speed rather than the walk animation.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    private final M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return model;
    }

    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
    }

    // Model space: y down, 16 units a block, feet at 24; turned to face entityYaw.
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - entityYaw));
        pose.m_85841_(-1.0f, -1.0f, 1.0f);
        m_7546_(entity, pose, partialTick);
        pose.m_85837_(0.0, -1.501, 0.0);
        float age = entity.f_19797_ + partialTick;
        Vec3 motion = entity.m_20184_();
        float speed = (float) Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        float swingAmount = Math.min(1.0f, speed * 4.0f);
        float swing = age * swingAmount;
        float headYaw = 0.0f;
        float headPitch = 0.0f;
        model.m_6973_(entity, swing, swingAmount, age, headYaw, headPitch);
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(m_5478_(entity))), light,
                OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(pose, buffers, light, entity, swing, swingAmount, partialTick, age, headYaw, headPitch);
        }
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);
    }
}
