// Stand-in for the host (Minecraft/Forge), not the real game: iron golem (attack swing, attributes).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
    private int attackAnimationTick;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_28883_() {
        return AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22281_, 15.0D)
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22284_, 0.0D);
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

    // a swing: 10 animation ticks, the target is thrown up a little on a hit
    @Override
    public boolean m_7327_(Entity target) {
        attackAnimationTick = 10;
        boolean hit = super.m_7327_(target);
        if (hit) {
            target.m_5997_(0.0D, 0.4D, 0.0D);
        }
        return hit;
    }
}
