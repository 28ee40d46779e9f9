// Stand-in for the host (Minecraft/Forge), not the real game: builds the registered renderers and renders entities.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public EntityRenderDispatcher() {
        Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
        EntityRenderers.LAYERS.forEach((location, definition) -> layers.put(location, definition.get()));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(layers);
        EntityRenderers.PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
    }

    // Renders the entity at the pose's origin, full bright; false when its type has no renderer.
    @SuppressWarnings("unchecked")
    public boolean render(Entity entity, float partialTicks, PoseStack pose, MultiBufferSource buffers) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(entity.m_6095_());
        if (renderer == null) {
            return false;
        }
        pose.m_85836_();
        renderer.m_7392_(entity, 0.0f, partialTicks, pose, buffers, 15728880);
        pose.m_85849_();
        return true;
    }
}
