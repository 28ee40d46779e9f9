/*
 * Runs the mod inside a client-side single-player harness and plays script lines against it. The
 * constructor loads the mods and calls start, which builds a server, a flat level and one player.
 * main then passes each line to run, which echoes it, hands slash commands to the server's
 * dispatcher, picks any other line's action by its first word, and prints what the level recorded.
 * The server, level and player fields are replaced whenever restart calls start again. restart
 * saves non-player entities as tags and rebuilds the world over the old level's blocks, with the
 * same savedData map.
 */
package example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ahmet.classictowers.entity.SiegeWarden;
import dev.ahmet.classictowers.entity.TowerGuardian;

import net.minecraft.client.renderer.CountingBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The start: plays the game's part around the mod. It makes a client-side single-player world with
 * flat ground and one player, loads the mod, then runs one script line at a time.
 * Usage: Game WORLD_FOLDER [SCRIPT]; without a script (or with an empty one), lines are read from standard input.
 */
public final class Game {
    /**
     * Ground height handed to createLevel, and the y the first player starts at.
     */
    public static final int GROUND = 64;
    /**
     * Used as the level seed, as the seed in the structure's placement context, and mixed into
     * each chunk's random source in generate, so generation repeats from run to run.
     */
    public static final long SEED = 20231L;

    private final Path world;
    private final PrintStream out;
    /**
     * Created once per Game and given to every MinecraftServer that start builds, so what a server
     * keeps here outlives restart.
     */
    private final Map<String, CompoundTag> savedData = new HashMap<>();
    /**
     * Built on the first render line and reused by later ones.
     */
    private EntityRenderDispatcher renderers;
    /**
     * Public so tests can reach the running world; restart swaps all three, so a reference held
     * from before a restart line points at the old objects.
     */
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;

    public Game(Path world, PrintStream out) {
        this.world = world;
        this.out = out;
        // Mods load once, here; restart calls start again without reloading them.
        ModLoader.loadMods(Dist.CLIENT);
        // No previous level and no saved entities: a fresh world.
        start(null, List.of());
    }

    public static void main(String[] args) throws IOException {
        // Warnings the mod logs go to the same output as everything else the player sees.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        // With no arguments the world folder is run/world.
        Game game = new Game(Path.of(args.length > 0 ? args[0] : "run/world"), System.out);
        // An empty second argument counts as no script, so lines come from standard input, read as
        // UTF-8.
        try (BufferedReader in = args.length > 1 && !args[1].isEmpty()
                ? Files.newBufferedReader(Path.of(args[1]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            // A failing line does not end the loop, because run catches runtime exceptions and
            // reports them.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                game.run(line);
            }
        }
    }

    /**
     * Server configs are loaded from the world folder and the mod's commands registered before the
     * level exists, so both are ready for the first line. previous is the level whose blocks are
     * copied in, and entities are tags from restart; on the first start they are null and empty.
     */
    private void start(ServerLevel previous, List<CompoundTag> entities) {
        server = new MinecraftServer(savedData);
        ModLoader.loadServerConfigs(world);
        ModLoader.registerCommands(server.getCommands().getDispatcher());
        level = server.createLevel(GROUND, SEED);
        // The outgoing player, if any, passes its permission level, its creative flag and its
        // m_20185_, m_20186_ and m_20189_ values to the new player.
        ServerPlayer old = player;
        player = new ServerPlayer(server, level, "Player");
        if (old != null) {
            player.permissionLevel = old.permissionLevel;
            player.creative = old.creative;
            player.m_6034_(old.m_20185_(), old.m_20186_(), old.m_20189_());
        } else {
            // First start: m_6034_ gets 0.5, GROUND, 0.5.
            player.m_6034_(0.5, GROUND, 0.5);
        }
        level.addPlayer(player);
        if (previous != null) {
            level.hostTakeBlocks(previous);
        }
        for (CompoundTag tag : entities) {
            // restart writes each tag's id string, which picks the registered type here; the whole
            // tag is then given to m_20258_.
            Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id"))).m_20615_(level);
            // Tags that yield null are dropped, so those entities are gone after the restart.
            if (entity == null) {
                continue; // a type the stand-in cannot create from a save (a fireball in flight)
            }
            entity.m_20258_(tag);
            level.m_7967_(entity);
        }
    }

    /** Runs one script line; a line it cannot read is reported and skipped. */
    public void run(String line) {
        String text = line.strip();
        // Blank lines and lines starting with # are neither echoed nor run.
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        // Echoed before running, so every output line appears under the line that caused it.
        out.println("> " + text);
        try {
            // Words are split on runs of whitespace. A missing word raises
            // ArrayIndexOutOfBoundsException and a bad number raises NumberFormatException, and
            // the catch below reports both.
            runLine(text, text.split("\\s+"));
        } catch (RuntimeException e) {
            out.println("[game] cannot run '" + text + "': " + e);
        }
        // Runs after failed lines too, so each printed batch of level records belongs to the line
        // just run.
        if (!level.recorded.isEmpty()) {
            out.println("[level] " + level.recorded);
            level.recorded.clear();
        }
    }

    private void runLine(String text, String[] w) {
        // The whole text, slash included, goes to the dispatcher with the player as source. Any
        // other line chooses its action by the first word.
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player), text);
            return;
        }
        switch (w[0]) {
            case "op" -> player.permissionLevel = Integer.parseInt(w[1]);
            case "tp" -> player.m_6034_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "tick" -> {
                // tick N calls tickServer N times; zero or a negative count does nothing.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    server.tickServer();
                }
            }
            case "use" -> use(pos(w, 1));
            case "break" -> breakBlock(pos(w, 1));
            case "hurt" -> {
                // hurt TYPE AMOUNT hits the nearest matching entity to the player, handing m_6469_
                // a value built from the level and the player, plus AMOUNT as a float.
                Entity victim = nearest(w[1], player);
                victim.m_6469_(level.m_269111_().m_269075_(player), Float.parseFloat(w[2]));
                out.println("[game] hit " + describe(victim));
            }
            case "summon" -> {
                // summon TYPE X Y Z resolves a bare TYPE through type, which tries classictowers
                // before minecraft.
                Entity entity = type(w[1]).m_20615_(level);
                entity.m_6034_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                level.m_7967_(entity);
            }
            case "target" -> {
                // target MOB OTHER: the first type must create a Mob, or the cast throws. OTHER is
                // either the literal word player or the nearest entity of that type to the mob,
                // and it must be living. The printout reads m_5448_ back after the call, so it can
                // say nothing.
                Mob mob = (Mob) nearest(w[1], player);
                LivingEntity target = w[2].equals("player") ? player : (LivingEntity) nearest(w[2], mob);
                mob.m_6710_(target);
                out.println("[game] " + w[1] + " targets " + (mob.m_5448_() == null ? "nothing" : id(mob.m_5448_())));
            }
            // Any word other than creative turns creative off.
            case "gamemode" -> player.creative = w[1].equals("creative");
            case "pose" -> {
                // Only sprint passes true to m_6858_ and only sneak passes true to m_20260_, so
                // any other word passes false to both.
                player.m_6858_(w[1].equals("sprint"));
                player.m_20260_(w[1].equals("sneak"));
            }
            case "score" -> {
                var scoreboard = server.getScoreboard();
                // score NAME VALUE creates the objective on first use and reuses it afterwards.
                var objective = scoreboard.m_83477_(w[1]) != null ? scoreboard.m_83477_(w[1]) : scoreboard.addObjective(w[1]);
                scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(Integer.parseInt(w[2]));
            }
            case "generate" -> generate(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[5]);
            case "restart" -> restart();
            case "render" -> render();
            // blocks X1 Y1 Z1 X2 Y2 Z2 expects the first corner to be the lower one on every axis;
            // otherwise that loop is empty and nothing prints.
            case "blocks" -> blocks(pos(w, 1), pos(w, 4));
            case "entities" -> level.allEntities().forEach(e -> out.println("[entity] " + describe(e)));
            default -> out.println("[game] unknown line: " + text);
        }
    }

    private void use(BlockPos pos) {
        // The event is posted before anything else. A cancelled post prints the event's
        // cancellation result, and the block is not used.
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, pos);
        // Read before posting, so the reported id is the block as it was when clicked.
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            out.println("[game] using " + blockId(state) + " was cancelled: " + event.getCancellationResult());
        } else if (state.m_60734_() instanceof ChestBlock) {
            out.println("[game] the chest opens: " + level.m_7702_(pos));
        } else {
            out.println("[game] used " + blockId(state));
        }
    }

    private void breakBlock(BlockPos pos) {
        // Read first, so the message names the block that was there and not its replacement.
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            out.println("[game] breaking " + blockId(state) + " was cancelled");
        } else {
            // Reached only when no listener cancelled the break; the position gets the default
            // state of Blocks.f_50016_.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            out.println("[game] broke " + blockId(state));
        }
    }

    /**
     * Saves every entity except players whose type has a registry key, since start looks types up
     * again by that id. Players are left out because start makes a new one from the old one's
     * settings. level still refers to the old level until start replaces it.
     */
    private void restart() {
        server.stop();
        List<CompoundTag> entities = new ArrayList<>();
        for (Entity entity : level.allEntities()) {
            if (!(entity instanceof Player) && ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) != null) {
                CompoundTag tag = entity.m_20240_(new CompoundTag());
                tag.m_128359_("id", id(entity));
                entities.add(tag);
            }
        }
        start(level, entities);
        out.println("[game] restarted with " + entities.size() + " saved entities");
    }

    private void render() {
        if (renderers == null) {
            renderers = new EntityRenderDispatcher();
        }
        for (Entity entity : level.allEntities()) {
            // Only entities in the classictowers namespace are drawn.
            if (!id(entity).startsWith("classictowers:")) {
                continue;
            }
            // A new buffer source for each entity, so the printed counts belong to that entity
            // alone.
            CountingBufferSource buffers = new CountingBufferSource();
            // The dispatcher reports false when it has no renderer for the type; that entity gets
            // one line and prints no counts.
            if (!renderers.render(entity, 0.5F, new PoseStack(), buffers)) {
                out.println("[render] " + id(entity) + ": no renderer");
                continue;
            }
            out.println("[render] " + describe(entity));
            buffers.counts().forEach((key, vertices) -> out.println("[render]   " + key + ": " + vertices + " vertices"));
        }
    }

    private void blocks(BlockPos from, BlockPos to) {
        // TreeMaps keep the printout sorted, so the output is the same on every run.
        Map<String, Integer> counts = new TreeMap<>();
        Map<String, Integer> blockEntities = new TreeMap<>();
        // Both corners are inclusive; for example, 0 64 0 to 1 64 1 visits four positions.
        for (int x = from.m_123341_(); x <= to.m_123341_(); x++) for (int y = from.m_123342_(); y <= to.m_123342_(); y++) for (int z = from.m_123343_(); z <= to.m_123343_(); z++) {
            BlockPos pos = new BlockPos(x, y, z);
            counts.merge(blockId(level.m_8055_(pos)), 1, Integer::sum);
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null) {
                // Block entities are counted by their toString text, so two with the same text
                // share one line.
                blockEntities.merge(blockEntity.toString(), 1, Integer::sum);
            }
        }
        counts.forEach((id, n) -> out.println("[blocks] " + id + " " + n));
        blockEntities.forEach((text, n) -> out.println("[blocks] " + n + " x " + text));
    }

    /**
     * Natural generation: the structure from its data file, chunk CX CZ as the candidate. Each piece
     * is saved and loaded back, as the game does with a chunk's structure data, and the loaded piece
     * is placed chunk by chunk.
     */
    private void generate(String name, int chunkX, int chunkZ, int surface, String biomeName) {
        // A name without a namespace is read as classictowers, and the structure's JSON is read
        // from the classpath under data/NS/worldgen/structure.
        ResourceLocation structureId = new ResourceLocation(name.contains(":") ? name : "classictowers:" + name);
        JsonObject json = json("data/" + structureId.m_135827_() + "/worldgen/structure/" + structureId.m_135815_() + ".json");
        // The JSON's type field picks the StructureType, and that type's m_226879_ value decodes
        // the whole JSON into the structure.
        StructureType<?> type = ForgeRegistries.byKey(Registries.f_256938_).getValue(new ResourceLocation(json.get("type").getAsString()));
        Structure structure = (Structure) type.m_226879_().hostDecode(json);
        ResourceLocation biomeId = new ResourceLocation(biomeName);
        // The biome is built by hand: its temperature comes from words in its name, and its tags
        // come from biomeTags. The biomes field loses its first character, the # of a tag
        // reference, to name the tag file that biomeTags reads.
        Holder<Biome> biome = Holder.hostOf(ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")), biomeId),
                new Biome(temperature(biomeId.m_135815_())), biomeTags(biomeId, new ResourceLocation(json.get("biomes").getAsString().substring(1))));
        // The generator is built from SURFACE and a biome source holding only this biome.
        ChunkGenerator generator = new ChunkGenerator(surface, new BiomeSource(biome));
        // The structure's own placement check runs for chunk CX CZ; an empty result means it
        // refused, and nothing is placed.
        Optional<Structure.GenerationStub> stub = Structure.hostFindGenerationPoint(structure,
                new Structure.GenerationContext(generator, new RandomState(), SEED, new ChunkPos(chunkX, chunkZ), level));
        if (stub.isEmpty()) {
            out.println("[generate] " + structureId + " refused at chunk " + chunkX + " " + chunkZ);
            return;
        }
        for (StructurePiece piece : stub.get().hostPieces()) {
            // Each piece is saved, and a copy is rebuilt by the piece type named in the saved id;
            // only the rebuilt copy is placed. State that a piece does not save is therefore
            // missing when it is placed.
            CompoundTag saved = piece.hostSave();
            StructurePieceType pieceType = ForgeRegistries.byKey(Registries.f_256786_).getValue(new ResourceLocation(saved.m_128461_("id")));
            StructurePiece loaded = pieceType.m_210058_(new StructurePieceSerializationContext(), saved);
            out.println("[generate] " + structureId + " piece " + saved);
            BoundingBox box = loaded.m_73547_();
            // A right shift by 4 turns block x and z into chunk coordinates, rounding down for
            // negatives: a box from x -5 to 20 covers chunks -1 to 1.
            for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
                for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                    // One 16 by 16 column per chunk, from m_141937_ up to m_151558_ minus one.
                    BoundingBox chunkBox = new BoundingBox(cx * 16, level.m_141937_(), cz * 16, cx * 16 + 15, level.m_151558_() - 1, cz * 16 + 15);
                    // The seed is SEED ^ (cx * 31) ^ cz, so each chunk of a piece gets its own
                    // random source that is the same on every run; for cx 1, cz 2 it is SEED ^ 31
                    // ^ 2.
                    loaded.m_213694_(level, new StructureManager(), generator, RandomSource.m_216335_(SEED ^ cx * 31L ^ cz), chunkBox,
                            new ChunkPos(cx, cz), stub.get().hostPosition());
                }
            }
        }
    }

    /** Vanilla biome tags by the biome's name, plus the structure's biome tag when its file lists the biome. */
    private static Set<TagKey<Biome>> biomeTags(ResourceLocation biome, ResourceLocation structureTag) {
        Set<TagKey<Biome>> tags = new HashSet<>();
        // A biome path that contains a kind word gets minecraft:is_KIND, and may collect several:
        // minecraft:birch_forest gets is_forest.
        for (String kind : new String[] {"jungle", "taiga", "swamp", "badlands", "forest", "savanna", "ocean", "river", "beach"}) {
            if (biome.m_135815_().contains(kind)) {
                tags.add(new TagKey<>(new ResourceLocation("minecraft", "is_" + kind)));
            }
        }
        String file = "data/" + structureTag.m_135827_() + "/tags/worldgen/biome/" + structureTag.m_135815_() + ".json";
        // A #-prefixed entry matches only if the loop above already gave the biome that tag; any
        // other entry must equal the full biome id. A missing tag file throws from json.
        for (var value : json(file).getAsJsonArray("values")) {
            String entry = value.getAsString();
            boolean listed = entry.startsWith("#")
                    ? tags.contains(new TagKey<Biome>(new ResourceLocation(entry.substring(1))))
                    : entry.equals(biome.toString());
            if (listed) {
                tags.add(new TagKey<>(structureTag));
            }
        }
        return tags;
    }

    private static float temperature(String biome) {
        // The cold words are checked first, so a name holding both a cold and a hot word gets 0.0.
        // desert, badlands or savanna give 2.0, and anything else gives 0.8.
        if (biome.contains("snow") || biome.contains("frozen") || biome.contains("ice")) {
            return 0.0F;
        }
        return biome.contains("desert") || biome.contains("badlands") || biome.contains("savanna") ? 2.0F : 0.8F;
    }

    private String describe(Entity entity) {
        // Starts with the type id and three coordinates to one decimal. Each later part is added
        // only when the entity is of the matching kind, always in the same order, so scripts and
        // tests can look for fixed substrings.
        StringBuilder text = new StringBuilder(id(entity));
        text.append(String.format(" at %.1f %.1f %.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        if (entity instanceof LivingEntity living) {
            text.append(String.format(" health %.1f/%.1f", living.m_21223_(), living.m_21233_()));
            // dead is added when m_6084_ is false.
            if (!living.m_6084_()) {
                text.append(" dead");
            }
            living.hostEffects().forEach(effect -> text.append(" effect ").append(effect));
        }
        if (entity instanceof Mob mob && mob.m_5448_() != null) {
            text.append(" target ").append(id(mob.m_5448_()));
        }
        if (entity instanceof TowerGuardian guardian) {
            text.append(guardian.isAwake() ? " awake" : " dormant").append(guardian.isOverdrive() ? " overdrive" : "")
                    .append(guardian.hasCoreBeam() ? " core-beam phase " + guardian.getCoreBeamPhase() : "");
        }
        if (entity instanceof SiegeWarden warden) {
            text.append(" stabilizers ").append(warden.getIntactStabilizers()).append(" cast ").append(warden.getSiegeCastState())
                    .append(" seeker phase ").append(warden.getSeekerBeamPhase());
        }
        if (entity instanceof ItemEntity item) {
            text.append(' ').append(item); // the stack: item id and count
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.bossBars.forEach(bar -> text.append(" sees ").append(bar));
        }
        if (entity.m_8077_()) {
            text.append(" named \"").append(entity.m_5446_().getString()).append('"');
        }
        return text.toString();
    }

    private Entity nearest(String typeName, Entity from) {
        EntityType<?> type = type(typeName);
        // Looks only at entities other than from whose type is exactly the named one and for which
        // m_6084_ holds, and keeps the one with the smallest m_20280_ from from. If none match it
        // throws IllegalArgumentException, which run reports.
        return level.allEntities().stream()
                .filter(e -> e != from && e.m_6095_() == type && e.m_6084_())
                .min(Comparator.comparingDouble(e -> e.m_20280_(from)))
                .orElseThrow(() -> new IllegalArgumentException("no " + typeName + " in the level"));
    }

    private static EntityType<?> type(String name) {
        // A bare name takes classictowers when that namespace registers it, otherwise minecraft.
        // An id missing from the registry throws before getValue is called.
        ResourceLocation id = new ResourceLocation(name.contains(":") ? name : guessNamespace(name) + ":" + name);
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            throw new IllegalArgumentException("unknown entity type " + id);
        }
        return ForgeRegistries.ENTITY_TYPES.getValue(id);
    }

    private static String guessNamespace(String path) {
        return ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("classictowers", path)) ? "classictowers" : "minecraft";
    }

    private static String id(Entity entity) {
        // String.valueOf turns an unregistered type into the text null instead of throwing.
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    private static String blockId(BlockState state) {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    private static BlockPos pos(String[] words, int from) {
        // Reads three integers starting at index from: pos(w, 1) reads words 1 to 3, and pos(w, 4)
        // reads words 4 to 6.
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static JsonObject json(String path) {
        // Reads from the classpath, not the world folder. Both failures are rethrown as runtime
        // exceptions, so run can report them and move on.
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("no resource " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
