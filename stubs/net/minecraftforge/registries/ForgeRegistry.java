// Stand-in for the host (Minecraft/Forge), not the real game: map-backed registry, optionally defaulted.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final String name;
    private final String defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    /** defaultKey: id ("ns:path") returned by getValue for unknown ids, or null. */
    public ForgeRegistry(String name, String defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    @Override
    public synchronized T getValue(ResourceLocation key) {
        T value = byKey.get(key);
        if (value == null && defaultKey != null) {
            for (Map.Entry<ResourceLocation, T> e : byKey.entrySet()) {
                if (e.getKey().toString().equals(defaultKey)) {
                    return e.getValue();
                }
            }
        }
        return value;
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public synchronized void register(ResourceLocation key, T value) {
        if (byKey.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration of " + key + " in registry " + name);
        }
        byKey.put(key, value);
        keys.put(value, key);
    }

    @Override
    public synchronized Collection<T> getValues() {
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public String toString() {
        return "registry " + name;
    }
}
