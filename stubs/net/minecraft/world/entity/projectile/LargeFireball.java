// Stand-in for the host (Minecraft/Forge), not the real game: a ghast-style fireball that explodes on impact.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game's fireball, it damages every live non-owner entity it overlaps, not just the
 * first hit, and checks only the single block at its position.
 */
public class LargeFireball extends Entity {
    private final LivingEntity owner;
    private final Vec3 power;
    private final int explosionPower;

    public LargeFireball(Level level, LivingEntity owner, double dx, double dy, double dz, int explosionPower) {
        super(EntityType.LARGE_FIREBALL, level);
        this.owner = owner;
        this.explosionPower = explosionPower;
        Vec3 dir = new Vec3(dx, dy, dz);
        this.power = dir.m_82556_() < 1.0E-7D ? new Vec3(0, 0, 0) : dir.m_82541_().m_82490_(0.1D);
        m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
    }

    // flies straight (accelerating), explodes on the first non-air block or living entity it touches
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        m_20256_(m_20184_().m_82549_(power).m_82490_(0.95D));
        Vec3 m = m_20184_();
        m_6034_(m_20185_() + m.f_82479_, m_20186_() + m.f_82480_, m_20189_() + m.f_82481_);
        boolean hit = !m_9236_().m_8055_(m_20183_()).m_60795_();
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_(), e -> e != owner && e.m_6084_())) {
            e.m_6469_(m_269291_().m_269333_(owner), 6.0F);
            hit = true;
        }
        if (hit) {
            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), explosionPower, Level.ExplosionInteraction.MOB);
            m_146870_();
        } else if (f_19797_ > 200) {
            m_146870_();
        }
    }
}
