// Stand-in for the host (Minecraft/Forge), not the real game: the game registries.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("blocks", null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_types",
            new ResourceLocation("minecraft", "pig"));
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("sound_events", null);

    private static final Map<Object, IForgeRegistry<?>> BY_KEY = new HashMap<>();

    /** Registry for a vanilla registry key (e.g. Registries.f_256938_), created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (IForgeRegistry<T>) BY_KEY.computeIfAbsent(key, k -> new ForgeRegistry<>(String.valueOf(k), null));
    }

    private ForgeRegistries() {
    }
}
