// Stand-in for the host (Minecraft/Forge), not the real game: spawner settings (it does not spawn).
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnerBlockEntity extends BlockEntity {
    private static final String[] KEYS = {"RequiredPlayerRange", "MaxNearbyEntities", "SpawnCount",
            "MinSpawnDelay", "MaxSpawnDelay"};
    private final int[] values = {16, 6, 4, 200, 800};
    private EntityType<?> entity;

    // setEntityId
    public void m_252803_(EntityType<?> type, RandomSource random) {
        // The random source is ignored.
        this.entity = type;
    }

    // saveWithoutMetadata
    public CompoundTag m_187480_() {
        // Writes only these five values, while Minecraft's spawner also saves its current delay,
        // spawn data and other settings.
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < KEYS.length; i++) {
            tag.m_128376_(KEYS[i], (short) values[i]);
        }
        return tag;
    }

    // load
    public void m_142466_(CompoundTag tag) {
        for (int i = 0; i < KEYS.length; i++) {
            if (tag.m_128441_(KEYS[i])) {
                values[i] = tag.m_128451_(KEYS[i]);
            }
        }
    }

    @Override
    public String toString() {
        String id = entity == null ? "none" : String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity));
        return "spawner entity=" + id + " range=" + values[0] + " nearby=" + values[1] + " count=" + values[2]
                + " delay=" + values[3] + "-" + values[4] + dataSuffix();
    }
}
