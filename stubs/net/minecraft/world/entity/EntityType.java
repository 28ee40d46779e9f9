// Stand-in for the host (Minecraft/Forge), not the real game: entity types (factory, size, id) and their builder.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    // the entity registry's default entry, returned for an unknown id
    private static final EntityType<PathfinderMob> PIG = vanilla("pig", PathfinderMob::new, 0.9F, 0.9F);
    public static final EntityType<Monster> f_20501_ = vanilla("zombie", Monster::new, 0.6F, 1.95F);
    public static final EntityType<Monster> f_20497_ = vanilla("wither_skeleton", Monster::new, 0.7F, 2.4F);
    public static final EntityType<Warden> f_217015_ = vanilla("warden", Warden::new, 0.9F, 2.9F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, 0.6F, 1.8F);
    /**
     * The host can create fireballs and items from their types; with a null factory here, m_20615_
     * gives null for them.
     */
    public static final EntityType<LargeFireball> LARGE_FIREBALL = vanilla("fireball", null, 1.0F, 1.0F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", null, 0.25F, 0.25F);

    static {
        for (String id : new String[] {"skeleton", "cave_spider", "witch", "vindicator", "enderman"}) {
            vanilla(id, Monster::new, 0.6F, 1.95F);
        }
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    final float width, height;
    final int trackingRange;
    private final String id;

    private EntityType(EntityFactory<T> factory, float width, float height, int trackingRange, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
        this.id = id;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, float w, float h) {
        // Every type here gets tracking range 8; the host varies it, as 32 for players, 16 for
        // wardens, 6 for items and 4 for fireballs.
        EntityType<T> type = new EntityType<>(factory, w, h, 8, "minecraft:" + name);
        ForgeRegistries.ENTITY_TYPES.register(ResourceLocation.m_135820_(type.id), type);
        return type;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    String descriptionId() {
        return "entity." + id.replace(':', '.');
    }

    @Override
    public String toString() {
        return id;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20719_() {
            // Fire immunity is not recorded here, unlike the host builder.
            return this;
        }

        public Builder<T> m_20702_(int chunks) {
            this.trackingRange = chunks;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, width, height, trackingRange, id);
        }
    }
}
