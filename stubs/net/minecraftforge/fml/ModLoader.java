// Stand-in for the host (Minecraft/Forge), not the real game: the mod loader (finds, constructs and wires mods).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Language;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final String[] SKIPPED = {"net/minecraft/", "net/minecraftforge/", "com/mojang/", "example/"};
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void loadMods(Dist dist) {
        if (loaded) {
            return;
        }
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType",
                    "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents")) {
                Class.forName(vanilla, true, loader);
            }
            Language.load("minecraft");
            for (Enumeration<URL> urls = loader.getResources("META-INF/mods.toml"); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                loadRoot(Path.of(url.toURI()).getParent().getParent(), modIds(url), loader, dist);
            }
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // One RegisterEvent is posted for everything; Forge posts a separate RegisterEvent for
        // each registry.
        postAll(new RegisterEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        postAll(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        if (dist == Dist.CLIENT) {
            postAll(new EntityRenderersEvent.RegisterLayerDefinitions());
            postAll(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    private static void postAll(Event event) {
        MOD_BUSES.values().forEach(bus -> bus.post(event));
    }

    private static List<String> modIds(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            Config toml = new TomlParser().parse(in);
            List<Config> mods = toml.get("mods");
            return mods.stream().map(mod -> mod.<String>get("modId")).toList();
        }
    }

    private static void loadRoot(Path root, List<String> modIds, ClassLoader loader, Dist dist)
            throws IOException, ReflectiveOperationException {
        modIds.forEach(Language::load);
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(f -> f.toString().endsWith(".class"))
                    .forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
        }
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String file : names) {
            if (Arrays.stream(SKIPPED).anyMatch(file::startsWith)) {
                continue;
            }
            Class<?> cls = Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader);
            if (cls.isAnnotationPresent(Mod.class)) {
                modClasses.add(cls);
            }
            if (cls.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                subscribers.add(cls);
            }
        }
        ModLoadingContext ctx = ModLoadingContext.get();
        for (Class<?> cls : modClasses) {
            String id = cls.getAnnotation(Mod.class).value();
            ctx.activeModId = id;
            ctx.activeBus = busOf(id);
            try {
                Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                c.newInstance();
            } finally {
                ctx.activeModId = null;
                ctx.activeBus = null;
            }
        }
        for (Class<?> cls : subscribers) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(sub.value()).contains(dist)) {
                continue;
            }
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? busOf(sub.modid()) : MinecraftForge.EVENT_BUS).register(cls);
        }
    }

    private static IEventBus busOf(String modId) {
        return MOD_BUSES.computeIfAbsent(modId, k -> new EventBus());
    }

    /** Reads every registered config (all are SERVER ones) from <world>/serverconfig/<modid>-server.toml. */
    public static synchronized void loadServerConfigs(Path worldDir) {
        // Unlike Forge, nothing is copied from a defaultconfigs folder; a missing file is written
        // with the spec's defaults.
        for (ModConfig config : CONFIGS) {
            config.getSpec().hostLoad(worldDir.resolve("serverconfig").resolve(config.getFileName()));
        }
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }
}
