// Stand-in for the host (Minecraft/Forge), not the real game: target whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Ignores the given attacker classes, which the game skips, and stops after one tick.
 */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private int seenHurtTime;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) {
        this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        return attacker != null && attacker.m_6084_() && mob.m_21213_() != seenHurtTime;
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    @Override
    public void m_8056_() {
        seenHurtTime = mob.m_21213_();
        mob.m_6710_(mob.m_21188_());
    }
}
