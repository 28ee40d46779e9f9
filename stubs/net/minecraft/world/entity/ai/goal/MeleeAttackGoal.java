// Stand-in for the host (Minecraft/Forge), not the real game: walk to the target and hit it in reach.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Ignores the follow-unseen flag, and starts for any live target without checking, as the game
 * does, that a path to it exists.
 */
public class MeleeAttackGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private int cooldown;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followUnseen) {
        this.mob = mob;
        this.speed = speed;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() {
        cooldown = 0;
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        mob.m_21563_().m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), 30.0F, 30.0F);
        mob.m_21573_().moveTo(target, speed);
        cooldown = Math.max(cooldown - 1, 0);
        if (cooldown <= 0 && mob.m_20280_(target) <= m_6639_(target)) {
            cooldown = 20;
            mob.m_7327_(target);
        }
    }

    // squared reach
    protected double m_6639_(LivingEntity target) {
        double w = mob.m_20205_() * 2.0F;
        return w * w + target.m_20205_();
    }
}
