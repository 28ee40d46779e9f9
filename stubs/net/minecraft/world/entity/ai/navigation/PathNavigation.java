// Stand-in for the host (Minecraft/Forge), not the real game: plain navigation, walks straight at a followed entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void m_26573_() {
        target = null;
    }

    public boolean moveTo(Entity target, double speed) {
        this.target = target;
        this.speed = speed;
        return true;
    }

    // one step: horizontal motion toward the target until within a block of it
    public void tick() {
        if (target == null || !target.m_6084_()) {
            target = null;
            return;
        }
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= 1.0D) {
            return;
        }
        AttributeInstance attr = mob.m_21051_(Attributes.f_22279_);
        double step = Math.min(dist - 1.0D, speed * (attr == null ? 0.25D : attr.getValue()));
        mob.m_20334_(dx / dist * step, mob.m_20184_().f_82480_, dz / dist * step);
    }
}
