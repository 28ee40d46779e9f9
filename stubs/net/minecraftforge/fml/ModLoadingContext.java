// Stand-in for the host (Minecraft/Forge), not the real game: context of the mod being constructed.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    String activeModId;
    IEventBus activeBus;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        if (activeModId == null) {
            throw new IllegalStateException("registerConfig outside mod construction");
        }
        ModLoader.CONFIGS.add(new ModConfig(type, spec, activeModId));
    }

    /** Host glue: the mod bus of the mod being constructed. */
    public IEventBus hostModBus() {
        if (activeBus == null) {
            throw new IllegalStateException("No mod is being constructed");
        }
        return activeBus;
    }
}
