// Stand-in for the host (Minecraft/Forge), not the real game: saved data of a level, kept in a handed-in store.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, CompoundTag> store;
    private final String prefix;
    private final Map<String, SavedData> cache = new HashMap<>();

    // store outlives a server restart; prefix keeps levels apart in it.
    public DimensionDataStorage(Map<String, CompoundTag> store, String prefix) {
        this.store = store;
        this.prefix = prefix;
    }

    // computeIfAbsent: cached, else loaded from the store, else created.
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved = store.get(prefix + name);
            data = saved != null ? load.apply(saved) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue().m_77764_()) {
                store.put(prefix + e.getKey(), e.getValue().m_7176_(new CompoundTag()));
                e.getValue().m_77760_(false);
            }
        }
    }
}
