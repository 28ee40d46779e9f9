/*
 * Draws the tower guardian with the classic golem model at a uniform factor of 2, picking the
 * texture by whether it is awake, then adds two effects driven by guardian state: a glow layer
 * tinted by the core beam phase and a beacon-style beam along the guardian's core beam offset.
 * renderCoreBeam is public and static so another renderer can draw the same beam, and it pushes
 * and pops the pose stack so the caller's transform is left as it was.
 */
package dev.ahmet.classictowers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.ahmet.classictowers.entity.TowerGuardian;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class ClassicTowerGolemRenderer extends MobRenderer<TowerGuardian, ClassicGolemModel> {
    private static final ResourceLocation ACTIVE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "classictowers", "textures/entity/classic_golem.png");
    private static final ResourceLocation DORMANT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "classictowers", "textures/entity/classic_golem_dormant.png");
    private static final ResourceLocation CORE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "classictowers", "textures/entity/classic_golem_core.png");

    public ClassicTowerGolemRenderer(EntityRendererProvider.Context context) {
        super(context, new ClassicGolemModel(context.m_174023_(ClassicGolemModel.LAYER)), 1.0f);
        this.m_115326_(new CoreEyeLayer(this));
    }

    @Override
    protected void m_7546_(TowerGuardian guardian, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(2.0f, 2.0f, 2.0f);
    }

    @Override
    public void m_7392_(TowerGuardian guardian, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // The parent draws the body and layers inside its own pushed transform, so the beam drawn
        // afterwards starts from the entity origin and is not affected by the factor of 2 applied
        // in m_7546_.
        super.m_7392_(guardian, entityYaw, partialTick, poseStack, buffers, packedLight);
        renderCoreBeam(guardian, partialTick, poseStack, buffers);
    }

    @Override
    public ResourceLocation m_5478_(TowerGuardian guardian) {
        return guardian.isAwake() ? ACTIVE_TEXTURE : DORMANT_TEXTURE;
    }

    public static void renderCoreBeam(TowerGuardian guardian, float partialTick, PoseStack poseStack,
                                      MultiBufferSource buffers) {
        int phase = guardian.getCoreBeamPhase();
        Vec3 offset = guardian.getCoreBeamOffset();
        double length = offset.m_82553_();
        // Only phase 2 draws; offsets shorter than 0.05 are skipped, which also keeps the
        // normalising division below away from a near-zero length.
        if (phase != 2 || length < 0.05) {
            return;
        }

        Vec3 direction = offset.m_82490_(1.0 / length);
        // pitch is the angle from +Y (0 straight up, pi/2 horizontal) and yaw the heading in the
        // X-Z plane; an offset of (0, 0, 3) gives direction (0, 0, 1), pitch pi/2 and yaw pi/2, so
        // the first turn is 0 degrees and the second 90.
        float pitch = (float) Math.acos(direction.f_82480_);
        float yaw = (float) Math.atan2(direction.f_82481_, direction.f_82479_);
        float[] color = phase == 2 ? new float[]{0.72f, 0.95f, 1.0f} : new float[]{0.28f, 0.68f, 1.0f};
        float innerRadius = phase == 2 ? 0.22f : 0.045f;
        float outerRadius = phase == 2 ? 0.34f : 0.085f;

        poseStack.m_85836_();
        // The beam starts 0.48 blocks out along the direction, from a height 0.12 below the
        // difference of the two Y values read from the guardian.
        double eyeY = guardian.m_20188_() - guardian.m_20186_() - 0.12;
        poseStack.m_85837_(direction.f_82479_ * 0.48, eyeY + direction.f_82480_ * 0.48, direction.f_82481_ * 0.48);
        // 57.295776 converts radians to degrees; turning by pi/2 - yaw and then by the pitch tips
        // the vertically drawn beam onto the direction.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((1.5707964f - yaw) * 57.295776f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch * 57.295776f));
        // Recentres the beam, which the beacon routine draws about the middle of a unit cell, onto
        // the pivot.
        poseStack.m_85837_(-0.5, 0.0, -0.5);
        // Height is the length rounded up, so an offset of length 3.2 draws a 4-block beam; the
        // level's game time drives its animation.
        BeaconRenderer.m_112184_(poseStack, buffers, BeaconRenderer.f_112102_, partialTick, 1.0f,
                guardian.m_9236_().m_46467_(), 0, (int) Math.ceil(length), color, innerRadius, outerRadius);
        poseStack.m_85849_();
    }

    private static final class CoreEyeLayer extends RenderLayer<TowerGuardian, ClassicGolemModel> {
        private CoreEyeLayer(ClassicTowerGolemRenderer renderer) {
            super(renderer);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, TowerGuardian guardian,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // No glow without a core beam; otherwise phase 1 flickers, phase 2 is full and any
            // other phase holds a dim 0.32.
            if (!guardian.hasCoreBeam()) {
                return;
            }

            int phase = guardian.getCoreBeamPhase();
            float glow = 0.32f;
            if (phase == 1) {
                int remaining = guardian.getCoreBeamChargeRemaining();
                // The flicker speeds up as the charge runs out: with 30 remaining the cadence is
                // 4, so ticks 0-3 are bright, 4-7 dim at 0.06 and so on, and at 20 or less it
                // toggles every 2 ticks.
                int cadence = remaining > 40 ? 6 : remaining > 20 ? 4 : 2;
                glow = (guardian.f_19797_ / cadence & 1) == 0 ? 1.0f : 0.06f;
            } else if (phase == 2) {
                glow = 1.0f;
            }

            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110488_(CORE_TEXTURE));
            // glow scales red and green only, so lower values leave the layer tinted blue.
            this.m_117386_().m_7695_(poseStack, consumer, 15728640, OverlayTexture.f_118083_,
                    glow, glow, 1.0f, 1.0f);
        }
    }
}
