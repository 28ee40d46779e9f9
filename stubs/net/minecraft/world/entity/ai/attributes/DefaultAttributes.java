// Stand-in for the host (Minecraft/Forge), not the real game: attribute suppliers by entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    // types without their own supplier (plain vanilla mobs, players)
    private static final AttributeSupplier PLAIN = AttributeSupplier.m_22244_()
            .m_22268_(Attributes.f_22279_, 0.25D).m_22268_(Attributes.f_22281_, 3.0D)
            .m_22268_(Attributes.f_22277_, 16.0D).m_22268_(Attributes.f_22284_, 0.0D).m_22265_();

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.getOrDefault(type, PLAIN);
    }

    private DefaultAttributes() {
    }
}
