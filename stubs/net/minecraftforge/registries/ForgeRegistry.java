// Stand-in for the host (Minecraft/Forge), not the real game: map-backed registry, optionally defaulted.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final String name;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    /** defaultKey: id whose value getValue returns for unknown ids, or null. */
    public ForgeRegistry(String name, ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    @Override
    public synchronized T getValue(ResourceLocation key) {
        T value = byKey.get(key);
        return value != null ? value : byKey.get(defaultKey);
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        // An unregistered value gives null here even when a default id is set, while Forge's
        // defaulted registries return that default id.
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
    public String toString() {
        return "registry " + name;
    }
}
