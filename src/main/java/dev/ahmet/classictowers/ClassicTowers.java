/*
 * Hooks the mod into Forge at construction time. Deferred registries, entity attributes and the
 * server config are attached to the mod event bus. Command registration, three per-tick handlers
 * and a shutdown hook are attached to the global game bus. The shutdown hook empties the static
 * runtime state that the collapse manager, the Dreadspire manager and both build queues keep
 * between ticks.
 */
package dev.ahmet.classictowers;

import dev.ahmet.classictowers.entity.ModEntities;
import dev.ahmet.classictowers.entity.ModSounds;
import dev.ahmet.classictowers.entity.RunicGuardian;
import dev.ahmet.classictowers.entity.SiegeWarden;
import dev.ahmet.classictowers.entity.TowerGuardian;
import dev.ahmet.classictowers.tower.ChaoticTowerBuildQueue;
import dev.ahmet.classictowers.tower.CollapseManager;
import dev.ahmet.classictowers.tower.DreadspireBuildQueue;
import dev.ahmet.classictowers.tower.DreadspireManager;
import dev.ahmet.classictowers.tower.ModStructures;
import dev.ahmet.classictowers.tower.TowerCommands;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ClassicTowers.MOD_ID)
public final class ClassicTowers {
    public static final String MOD_ID = "classictowers";

    public ClassicTowers() {
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.REGISTER.register(modBus);
        ModSounds.REGISTER.register(modBus);
        ModStructures.STRUCTURE_TYPES.register(modBus);
        ModStructures.PIECE_TYPES.register(modBus);
        // Attribute sets are supplied from an event listener rather than inline, because the
        // entity types behind ModEntities are only available through their registry suppliers once
        // registration on the mod bus has run.
        modBus.addListener(this::createAttributes);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ClassicTowersConfig.SPEC);

        // From here on, listeners go on MinecraftForge.EVENT_BUS, not modBus, because commands,
        // server ticks and server stopping are game events that the mod bus never fires.
        MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
        MinecraftForge.EVENT_BUS.addListener(CollapseManager::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(DreadspireBuildQueue::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(ChaoticTowerBuildQueue::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(this::serverStopping);
    }

    /**
     * Each of the three guardian entity types gets the attribute set built by its own class's
     * static builder chain.
     */
    private void createAttributes(final EntityAttributeCreationEvent event) {
        event.put(ModEntities.TOWER_GUARDIAN.get(), TowerGuardian.m_28883_().m_22265_());
        event.put(ModEntities.SIEGE_WARDEN.get(), SiegeWarden.m_28883_().m_22265_());
        event.put(ModEntities.RUNIC_GUARDIAN.get(), RunicGuardian.m_28883_().m_22265_());
    }

    private void registerCommands(final RegisterCommandsEvent event) {
        TowerCommands.register(event.getDispatcher());
    }

    /**
     * Clearing static queues and managers here means a later server in the same process starts
     * with no leftover collapses or half-finished builds.
     */
    private void serverStopping(final ServerStoppingEvent event) {
        CollapseManager.clear();
        DreadspireManager.clearRuntime();
        DreadspireBuildQueue.clear();
        ChaoticTowerBuildQueue.clear();
    }
}
