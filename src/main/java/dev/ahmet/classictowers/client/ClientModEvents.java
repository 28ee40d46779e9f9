/*
 * Client-side mod bus subscriber that binds renderers to the three guardian entity types and
 * registers the model layers those renderers bake. It also holds the renderers and glow layers for
 * the siege warden and the runic guardian. The siege warden draws a chain of beam segments between
 * points read from the entity, while the runic guardian reuses the tower guardian model and the
 * shared core beam from ClassicTowerGolemRenderer, which requires RunicGuardian to be accepted
 * where a TowerGuardian is expected. Both glow layers pulse with a sine of the interpolated tick
 * count, faster in their active states.
 */
package dev.ahmet.classictowers.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.ahmet.classictowers.entity.ModEntities;
import dev.ahmet.classictowers.entity.RunicGuardian;
import dev.ahmet.classictowers.entity.SiegeWarden;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "classictowers", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference is called with the renderer context when renderers are built,
        // and each looks up a model layer that must have been registered in registerLayers.
        event.registerEntityRenderer(ModEntities.TOWER_GUARDIAN.get(), ClassicTowerGolemRenderer::new);
        event.registerEntityRenderer(ModEntities.SIEGE_WARDEN.get(), SiegeWardenRenderer::new);
        event.registerEntityRenderer(ModEntities.RUNIC_GUARDIAN.get(), RunicGuardianRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // ClassicGolemModel.LAYER backs the tower guardian, TowerGuardianModel.LAYER the runic
        // guardian and SiegeWardenModel.LAYER the siege warden; a renderer whose LAYER lacks an
        // entry here has no mesh to bake.
        event.registerLayerDefinition(TowerGuardianModel.LAYER, TowerGuardianModel::createBodyLayer);
        event.registerLayerDefinition(ClassicGolemModel.LAYER, ClassicGolemModel::createBodyLayer);
        event.registerLayerDefinition(SiegeWardenModel.LAYER, SiegeWardenModel::createBodyLayer);
    }

    private static final class SiegeWardenRenderer extends MobRenderer<SiegeWarden, SiegeWardenModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "classictowers", "textures/entity/siege_warden.png");
        private static final ResourceLocation EMISSIVE = ResourceLocation.fromNamespaceAndPath(
                "classictowers", "textures/entity/siege_warden_emissive.png");

        private SiegeWardenRenderer(EntityRendererProvider.Context context) {
            super(context, new SiegeWardenModel(context.m_174023_(SiegeWardenModel.LAYER)), 1.25f);
            this.m_115326_(new SiegeWardenGlowLayer(this));
        }

        @Override
        protected void m_7546_(SiegeWarden entity, PoseStack poseStack, float partialTick) {
            // A factor of 1.28 on each axis, applied inside the parent's transform, so the seeker
            // beam drawn after the parent returns is not scaled by it.
            poseStack.m_85841_(1.28f, 1.28f, 1.28f);
        }

        @Override
        public ResourceLocation m_5478_(SiegeWarden entity) {
            return TEXTURE;
        }

        @Override
        public void m_7392_(SiegeWarden entity, float entityYaw, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffers, int packedLight) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
            renderSeekerBeam(entity, partialTick, poseStack, buffers);
        }

        private static void renderSeekerBeam(SiegeWarden entity, float partialTick, PoseStack poseStack,
                                             MultiBufferSource buffers) {
            // Only phase 2 draws, and a point count of zero or less draws nothing.
            if (entity.getSeekerBeamPhase() != 2) {
                return;
            }

            int count = entity.getSeekerBeamPointCount();
            if (count <= 0) {
                return;
            }

            // count segments join points 0 through count, so count + 1 points are read; with count
            // 3 the segments are 0-1, 1-2 and 2-3.
            Vec3 previous = entity.getSeekerBeamPoint(0);
            float[][] colors = {
                    {1.0f, 0.18f, 0.035f},
                    {0.72f, 0.05f, 0.58f}
            };
            for (int i = 1; i <= count; i++) {
                Vec3 next = entity.getSeekerBeamPoint(i);
                // (i - 1) & 1 alternates the colours: segments 1 and 3 use the orange-red entry,
                // segment 2 the magenta one.
                renderSeekerSegment(entity, previous, next, colors[(i - 1) & 1], partialTick, poseStack, buffers);
                // previous advances even when a segment is too short to draw, so the next segment
                // starts at the skipped one's end.
                previous = next;
            }
        }

        private static void renderSeekerSegment(SiegeWarden entity, Vec3 from, Vec3 to, float[] color,
                                                float partialTick, PoseStack poseStack,
                                                MultiBufferSource buffers) {
            Vec3 segment = to.m_82546_(from);
            double length = segment.m_82553_();
            // Segments under 0.05 blocks are skipped, which also keeps the normalising division
            // away from a near-zero length.
            if (length < 0.05) {
                return;
            }

            Vec3 direction = segment.m_82490_(1.0 / length);
            // Same orientation scheme as the tower guardian's core beam: pitch measured from +Y,
            // yaw in the X-Z plane, both turned into degrees with 57.295776 and the yaw turn taken
            // as pi/2 - yaw.
            float pitch = (float) Math.acos(direction.f_82480_);
            float yaw = (float) Math.atan2(direction.f_82481_, direction.f_82479_);
            poseStack.m_85836_();
            // Points are used as offsets from the entity's render origin, lifted by 2.0 blocks.
            poseStack.m_85837_(from.f_82479_, 2.0 + from.f_82480_, from.f_82481_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_((1.5707964f - yaw) * 57.295776f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch * 57.295776f));
            poseStack.m_85837_(-0.5, 0.0, -0.5);
            // Segment height is rounded up, so 2.3 becomes 3, and drawn with radii 0.13 and 0.22.
            BeaconRenderer.m_112184_(poseStack, buffers, BeaconRenderer.f_112102_, partialTick, 1.0f,
                    entity.m_9236_().m_46467_(), 0, (int) Math.ceil(length), color, 0.13f, 0.22f);
            poseStack.m_85849_();
        }
    }

    private static final class SiegeWardenGlowLayer extends RenderLayer<SiegeWarden, SiegeWardenModel> {
        private SiegeWardenGlowLayer(SiegeWardenRenderer renderer) {
            super(renderer);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, SiegeWarden entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // Nothing glows while the warden is not awake.
            if (!entity.isAwake()) {
                return;
            }
            // Speed is 0.72 while the cast state is 1 or the seeker beam is in phase 1, otherwise
            // 0.18, so one pulse cycle spans about 8.7 or 34.9 ticks.
            float speed = entity.getSiegeCastState() == 1 || entity.getSeekerBeamPhase() == 1 ? 0.72f : 0.18f;
            // pulse runs from 0.4 to 1.0; adding partialTick to the tick count keeps it smooth
            // between ticks.
            float pulse = 0.7f + 0.3f * (float) Math.sin((entity.f_19797_ + partialTick) * speed);
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110488_(SiegeWardenRenderer.EMISSIVE));
            // Only green follows the pulse, with red fixed at 1 and blue at 0.35, so the tint
            // moves between (1, 0.4, 0.35) and (1, 1, 0.35).
            this.m_117386_().m_7695_(poseStack, consumer, 15728640, OverlayTexture.f_118083_,
                    1.0f, pulse, 0.35f, 1.0f);
        }
    }

    private static final class RunicGuardianRenderer extends MobRenderer<RunicGuardian, TowerGuardianModel<RunicGuardian>> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "classictowers", "textures/entity/tower_guardian.png");

        private RunicGuardianRenderer(EntityRendererProvider.Context context) {
            super(context, new TowerGuardianModel<>(context.m_174023_(TowerGuardianModel.LAYER)), 0.9f);
            this.m_115326_(new RunicCoreLayer(this));
        }

        @Override
        public ResourceLocation m_5478_(RunicGuardian guardian) {
            return TEXTURE;
        }

        @Override
        public void m_7392_(RunicGuardian guardian, float entityYaw, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffers, int packedLight) {
            super.m_7392_(guardian, entityYaw, partialTick, poseStack, buffers, packedLight);
            // The shared beam reads the runic guardian's own core beam phase and offset, drawn
            // after the parent has popped its transform.
            ClassicTowerGolemRenderer.renderCoreBeam(guardian, partialTick, poseStack, buffers);
        }
    }

    private static final class RunicCoreLayer extends RenderLayer<RunicGuardian, TowerGuardianModel<RunicGuardian>> {
        private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
                "classictowers", "textures/entity/tower_guardian_emissive.png");
        private static final ResourceLocation OVERDRIVE = ResourceLocation.fromNamespaceAndPath(
                "classictowers", "textures/entity/tower_guardian_overdrive.png");

        private RunicCoreLayer(RunicGuardianRenderer renderer) {
            super(renderer);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, RunicGuardian guardian,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // No glow layer while the guardian is not awake.
            if (!guardian.isAwake()) {
                return;
            }

            // Overdrive switches both the texture and the pulse speed.
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110488_(guardian.isOverdrive() ? OVERDRIVE : GLOW));
            float speed = guardian.isOverdrive() ? 0.42f : 0.14f;
            // pulse spans 0.44 to 1.0 and is applied equally to all three channels, so it dims the
            // texture without shifting its hue; a cycle lasts about 44.9 ticks at speed 0.14 and
            // about 15 ticks at 0.42.
            float pulse = 0.72f + 0.28f * (float) Math.sin((guardian.f_19797_ + partialTick) * speed);
            this.m_117386_().m_7695_(poseStack, consumer, 15728640, OverlayTexture.f_118083_,
                    pulse, pulse, pulse, 1.0f);
        }
    }
}
