// Stand-in for the host (Minecraft/Forge), not the real game: iron golem (attack swing, attributes).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
    private int attackAnimationTick;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    // no values of its own: the guardian sets each one it uses
    public static AttributeSupplier.Builder m_28883_() {
        return AttributeSupplier.m_22244_();
    }

    public void m_28887_(boolean playerCreated) {
    }

    public int m_28874_() {
        return attackAnimationTick;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (attackAnimationTick > 0) {
            attackAnimationTick--;
        }
    }

    // a swing: 10 animation ticks
    @Override
    public boolean m_7327_(Entity target) {
        attackAnimationTick = 10;
        return super.m_7327_(target);
    }
}
