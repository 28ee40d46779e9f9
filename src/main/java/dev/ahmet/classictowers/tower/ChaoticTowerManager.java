/*
 * Tracks the breaking of each chaotic tower's three stabilizer blocks and opens the tower's core
 * once all three are gone. register stores a tower in the level's ChaoticTowerSavedData. The break
 * handler, subscribed on the mod's event bus, compares a broken block of one block type with each
 * registered tower's positions from ChaoticTowerBuilder.stabilizerPositions and sets that
 * stabilizer's bit in the stored mask. When all three bits are set and the core is still closed,
 * openCore replaces a fixed box of blocks with air and records that the core is open.
 */
package dev.ahmet.classictowers.tower;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "classictowers")
public final class ChaoticTowerManager {
    private ChaoticTowerManager() {
    }

    public static void register(ServerLevel level, BlockPos base) {
        ChaoticTowerSavedData.get(level).register(base);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only breaks in a ServerLevel of the stabilizer block type go on; every other break
        // returns at once.
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getState().m_60713_(Blocks.f_50569_)) {
            return;
        }

        BlockPos broken = event.getPos();
        ChaoticTowerSavedData data = ChaoticTowerSavedData.get(level);
        for (ChaoticTowerSavedData.State state : data.states()) {
            List<BlockPos> stabilizers = ChaoticTowerBuilder.stabilizerPositions(state.base);
            for (int index = 0; index < stabilizers.size(); index++) {
                // A stabilizer's bit in stabilizerMask is its index in stabilizerPositions. A
                // position whose bit is already set is skipped, so breaking a block placed there
                // again neither counts twice nor repeats the effects.
                if (!stabilizers.get(index).equals(broken) || (state.stabilizerMask & (1 << index)) != 0) {
                    continue;
                }

                // Example: breaking the stabilizer at index 2 sets bit value 4, so a mask of 3
                // becomes 7.
                state.stabilizerMask |= 1 << index;
                data.m_77762_();
                if (event.getPlayer() instanceof ServerPlayer player) {
                    // The message goes only to a server player who broke the block; its arguments
                    // are the count of destroyed stabilizers and the fixed total of 3.
                    player.m_213846_(Component.m_237110_("message.classictowers.chaotic_stabilizer", state.destroyedStabilizers(), 3));
                }
                level.m_8767_(ParticleTypes.f_123789_, broken.m_123341_() + 0.5, broken.m_123342_() + 0.5, broken.m_123343_() + 0.5, 45, 0.8, 0.8, 0.8, 0.12);
                // All three stabilizers destroyed: open the core.
                if (state.stabilizerMask == 7 && !state.coreOpened) {
                    openCore(level, state, event.getPlayer());
                }
                // Returns after the first match, so one broken block advances at most one tower's
                // stabilizers.
                return;
            }
        }
    }

    /**
     * Clears x -2..2, y 9..13 and z 10..12 relative to the base, 75 positions in all, and centres
     * the particles near the middle of that box at y+11, z+11.5. The player can be null, and then
     * no message is sent.
     */
    private static void openCore(ServerLevel level, ChaoticTowerSavedData.State state, Player player) {
        BlockPos base = state.base;
        for (int y = 9; y <= 13; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = 10; z <= 12; z++) {
                    level.m_7731_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        state.coreOpened = true;
        ChaoticTowerSavedData.get(level).m_77762_();
        level.m_8767_(ParticleTypes.f_123760_, base.m_123341_() + 0.5, base.m_123342_() + 11.0, base.m_123343_() + 11.5, 120, 2.5, 2.5, 0.5, 0.18);
        if (player != null) {
            player.m_213846_(Component.m_237115_("message.classictowers.chaotic_core_open"));
        }
    }
}
