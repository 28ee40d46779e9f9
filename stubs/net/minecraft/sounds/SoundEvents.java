// Stand-in for the host (Minecraft/Forge), not the real game: vanilla sounds the mod names.
package net.minecraft.sounds;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent f_11852_ = of("entity.enderman.teleport");
    public static final SoundEvent f_11862_ = of("entity.evoker.cast_spell");
    public static final SoundEvent f_11913_ = of("entity.generic.explode");
    public static final SoundEvent f_12376_ = of("block.respawn_anchor.charge");
    // a holder in the host; the mod only calls get()
    public static final Supplier<SoundEvent> f_12377_ = holder(of("block.respawn_anchor.deplete"));
    public static final SoundEvent f_215771_ = of("entity.warden.sonic_boom");

    private static SoundEvent of(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent event = SoundEvent.m_262824_(id);
        ForgeRegistries.SOUND_EVENTS.register(id, event);
        return event;
    }

    private static Supplier<SoundEvent> holder(SoundEvent event) {
        return () -> event;
    }
}
