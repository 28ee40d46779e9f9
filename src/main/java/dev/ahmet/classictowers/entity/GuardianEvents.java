/*
 * Keeps hostile mobs from targeting tower guardians and links chests to guardians on the server.
 * Right-clicking or breaking a chest searches for a guardian that claims that exact chest position
 * and calls its wakeUp with the player. A right-click that finds one is cancelled with a FAIL
 * result, so the chest stays shut on that click. The break handler runs at highest priority and
 * still receives cancelled events, so a guardian wakes even when another handler stops the break,
 * but it never cancels the break itself.
 */
package dev.ahmet.classictowers.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "classictowers")
public final class GuardianEvents {
    @SubscribeEvent
    public static void onHostileMobChangesTarget(LivingChangeTargetEvent event) {
        // Only a change where the attacker implements Enemy and the new target is a TowerGuardian
        // is cleared; every other target change passes through untouched.
        if (event.getEntity() instanceof Enemy && event.getNewTarget() instanceof TowerGuardian) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onChestOpened(PlayerInteractEvent.RightClickBlock event) {
        // A client-side level fails the ServerLevel check, so the guardian lookup and the
        // cancellation happen only on the server.
        if (event.getLevel() instanceof ServerLevel level
                && level.m_8055_(event.getPos()).m_60734_() instanceof ChestBlock) {
            if (wakeNearbyGuardian(level, event.getPos().m_123341_(), event.getPos().m_123342_(),
                    event.getPos().m_123343_(), event.getEntity())) {
                // Once no guardian matches this chest any more, later clicks skip this branch and
                // the chest opens normally.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onChestBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && event.getState().m_60734_() instanceof ChestBlock) {
            wakeNearbyGuardian(level, event.getPos().m_123341_(), event.getPos().m_123342_(),
                    event.getPos().m_123343_(), event.getPlayer());
        }
    }

    /**
     * Returns true when at least one guardian matched. The search box is the chest's one-block
     * cube passed to m_82400_ with 32.0, and the filter keeps guardians that pass m_6084_ and
     * whose isGuardianChest accepts this exact position.
     */
    private static boolean wakeNearbyGuardian(ServerLevel level, int x, int y, int z, Player player) {
        AABB area = new AABB(x, y, z, x + 1, y + 1, z + 1).m_82400_(32.0D);
        List<TowerGuardian> guardians = level.m_6443_(
                TowerGuardian.class,
                area,
                guardian -> guardian.m_6084_() && guardian.isGuardianChest(new BlockPos(x, y, z)));

        if (guardians.isEmpty()) {
            return false;
        }

        // Only the first match in list order is woken; any other guardian claiming the same chest
        // is left as it is.
        guardians.get(0).wakeUp(player);
        return true;
    }

    private GuardianEvents() {
    }
}
