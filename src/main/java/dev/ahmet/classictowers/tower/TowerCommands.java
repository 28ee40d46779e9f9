/*
 * Registers the admin-only "classictowers" command tree with Brigadier and routes each subcommand
 * to a handler that builds or queues a tower at the block position taken from the command source.
 * Ordinary and underground towers are built at once through TowerBuilder with a TowerPalette,
 * while chaotic towers and dreadspires are handed to their build queues. The dreadspire "purge"
 * and "salvage" subcommands go through DreadspireManager instead. Every handler returns 1 on
 * success and 0 when nothing was done, which Brigadier reports as the command result.
 */
package dev.ahmet.classictowers.tower;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ahmet.classictowers.ClassicTowersConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class TowerCommands {
    /**
     * Builds each subtree as a separate builder first, then attaches them all under one root
     * literal, so the permission check on the root covers every subcommand.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare "spawn" falls back to the COBBLESTONE palette; the loop below adds one child
        // literal per palette, keyed by its id().
        LiteralArgumentBuilder<CommandSourceStack> spawn = Commands.m_82127_("spawn")
                .executes(context -> spawn(context.getSource(), TowerPalette.COBBLESTONE));
        // The loop variable is captured per iteration, so each child literal's lambda builds with
        // its own palette.
        for (TowerPalette palette : TowerPalette.values()) {
            spawn.then(Commands.m_82127_(palette.id()).executes(context -> spawn(context.getSource(), palette)));
        }

        LiteralArgumentBuilder<CommandSourceStack> spawnUnderground = Commands.m_82127_("spawn_underground")
                .executes(context -> spawnUnderground(context.getSource(), TowerPalette.COBBLESTONE));
        for (TowerPalette palette : TowerPalette.values()) {
            spawnUnderground.then(Commands.m_82127_(palette.id())
                    .executes(context -> spawnUnderground(context.getSource(), palette)));
        }

        // With no argument, a random mutation is drawn from the source level's random source on
        // each run, not once at registration.
        LiteralArgumentBuilder<CommandSourceStack> spawnDreadspire = Commands.m_82127_("spawn_dreadspire")
                .executes(context -> spawnDreadspire(context.getSource(),
                        DreadspireMutation.random(context.getSource().m_81372_().f_46441_)));
        for (DreadspireMutation mutation : DreadspireMutation.values()) {
            spawnDreadspire.then(Commands.m_82127_(mutation.id())
                    .executes(context -> spawnDreadspire(context.getSource(), mutation)));
        }

        // The "spiral" and "giga" nodes mirror the plain dreadspire node but force a layout; they
        // become children of spawn_dreadspire, giving paths such as "classictowers
        // spawn_dreadspire giga <mutation>".
        LiteralArgumentBuilder<CommandSourceStack> spiral = Commands.m_82127_("spiral")
                .executes(context -> spawnDreadspire(context.getSource(),
                        DreadspireMutation.random(context.getSource().m_81372_().f_46441_),
                        DreadspireLayout.SPIRAL));
        for (DreadspireMutation mutation : DreadspireMutation.values()) {
            spiral.then(Commands.m_82127_(mutation.id())
                    .executes(context -> spawnDreadspire(context.getSource(), mutation, DreadspireLayout.SPIRAL)));
        }
        spawnDreadspire.then(spiral);

        LiteralArgumentBuilder<CommandSourceStack> giga = Commands.m_82127_("giga")
                .executes(context -> spawnDreadspire(context.getSource(),
                        DreadspireMutation.random(context.getSource().m_81372_().f_46441_),
                        DreadspireLayout.GIGA));
        for (DreadspireMutation mutation : DreadspireMutation.values()) {
            giga.then(Commands.m_82127_(mutation.id())
                    .executes(context -> spawnDreadspire(context.getSource(), mutation, DreadspireLayout.GIGA)));
        }
        spawnDreadspire.then(giga);

        // The boolean picks the outcome: true starts a purge and false starts a salvage of the
        // nearest defeated dreadspire.
        LiteralArgumentBuilder<CommandSourceStack> dreadspire = Commands.m_82127_("dreadspire")
                .then(Commands.m_82127_("purge").executes(context -> resolveDreadspire(context.getSource(), true)))
                .then(Commands.m_82127_("salvage").executes(context -> resolveDreadspire(context.getSource(), false)));

        // The requires predicate sits on the root, so a source failing it with level 2 cannot see
        // or run any child node.
        dispatcher.register(Commands.m_82127_("classictowers")
                .requires(source -> source.m_6761_(2))
                .then(spawn)
                .then(spawnUnderground)
                .then(spawnDreadspire)
                .then(Commands.m_82127_("spawn_chaotic_tower")
                        .executes(context -> spawnChaoticTower(context.getSource())))
                .then(dreadspire));
    }

    /**
     * Checks the config flag on every call, so toggling it takes effect without re-registering;
     * when it is off, it sends a failure message and returns 0 without touching the queue.
     */
    private static int spawnChaoticTower(CommandSourceStack source) {
        if (!ClassicTowersConfig.CHAOTIC_TOWER_ENABLED.get()) {
            source.m_81352_(Component.m_237115_("commands.classictowers.chaotic_tower_disabled"));
            return 0;
        }
        BlockPos base = BlockPos.m_274446_(source.m_81371_()).m_7495_();
        // Queues the build instead of calling TowerBuilder here, unlike spawn and
        // spawnUnderground.
        ChaoticTowerBuildQueue.enqueue(source.m_81372_(), base);
        source.m_288197_(() -> Component.m_237115_("commands.classictowers.spawned_chaotic_tower"), true);
        return 1;
    }

    private static int spawn(CommandSourceStack source, TowerPalette palette) {
        BlockPos base = BlockPos.m_274446_(source.m_81371_()).m_7495_();
        // The floor count is read from config on each call.
        TowerBuilder.build(source.m_81372_(), base, ClassicTowersConfig.FLOORS.get(), palette);
        source.m_288197_(() -> Component.m_237115_("commands.classictowers.spawned"), true);
        return 1;
    }

    private static int spawnUnderground(CommandSourceStack source, TowerPalette palette) {
        final int floors = ClassicTowersConfig.FLOORS.get();
        BlockPos entrance = BlockPos.m_274446_(source.m_81371_()).m_7495_();
        // Each floor is 7 blocks tall; keep the base above the bottom of the world.
        int baseY = Math.max(source.m_81372_().m_141937_() + 1, entrance.m_123342_() - floors * TowerBuilder.FLOOR_HEIGHT);
        // Example with FLOOR_HEIGHT 7, 5 floors and minimum height -64: an entrance at y 64 gives
        // baseY max(-63, 29) = 29 and (64-29)/7 = 5 floors; an entrance at y -50 gives baseY -63
        // and 13/7 = 1, raised to the floor of 4.
        int usableFloors = Math.max(4, (entrance.m_123342_() - baseY) / TowerBuilder.FLOOR_HEIGHT);
        BlockPos base = new BlockPos(entrance.m_123341_(), baseY, entrance.m_123343_());
        TowerBuilder.buildUnderground(source.m_81372_(), base, usableFloors, palette);
        source.m_288197_(() -> Component.m_237115_("commands.classictowers.spawned_underground"), true);
        return 1;
    }

    /**
     * The overload without a layout uses CITADEL.
     */
    private static int spawnDreadspire(CommandSourceStack source, DreadspireMutation mutation) {
        return spawnDreadspire(source, mutation, DreadspireLayout.CITADEL);
    }

    private static int spawnDreadspire(CommandSourceStack source, DreadspireMutation mutation, DreadspireLayout layout) {
        BlockPos base = BlockPos.m_274446_(source.m_81371_()).m_7495_();
        DreadspireBuildQueue.enqueue(source.m_81372_(), base, mutation, layout);
        // CITADEL and any layout not listed share the default message key; the mutation's display
        // name is passed as the message argument.
        String key = switch (layout) {
            case SPIRAL -> "commands.classictowers.spawned_spiral_dreadspire";
            case GIGA -> "commands.classictowers.spawned_giga_dreadspire";
            default -> "commands.classictowers.spawned_dreadspire";
        };
        source.m_288197_(() -> Component.m_237110_(key,
                mutation.displayName()), true);
        return 1;
    }

    /**
     * Reads the player from the source, so the call throws CommandSyntaxException when the source
     * has no player; the message reports whether the nearest defeated dreadspire was found and
     * resolved.
     */
    private static int resolveDreadspire(CommandSourceStack source, boolean purge) throws CommandSyntaxException {
        boolean resolved = DreadspireManager.resolveNearest(source.m_81375_(), purge);
        source.m_288197_(() -> Component.m_237115_(resolved
                ? purge ? "commands.classictowers.purge_started" : "commands.classictowers.salvage_started"
                : "commands.classictowers.no_defeated_dreadspire"), false);
        return resolved ? 1 : 0;
    }

    /**
     * Private constructor; the class only holds static handlers.
     */
    private TowerCommands() {
    }
}
