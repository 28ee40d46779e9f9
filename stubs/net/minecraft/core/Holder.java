// Stand-in for the host (Minecraft/Forge), not the real game: registry entry with key and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    boolean m_203656_(TagKey<T> tag);

    static <T> Holder<T> hostOf(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
        Set<TagKey<T>> copy = Set.copyOf(tags);
        return new Holder<>() {
            public T m_203334_() { return value; }
            public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
            public boolean m_203656_(TagKey<T> tag) { return copy.contains(tag); }
        };
    }
}
