// Stand-in for the host (Minecraft/Forge), not the real game: look at a nearby entity of a class.
package net.minecraft.world.entity.ai.goal;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Unlike the game, it has no random start chance or time limit, and it watches the first match
 * listed, not the nearest.
 */
public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> type;
    private final float range;
    private LivingEntity seen;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range) {
        this.mob = mob;
        this.type = type;
        this.range = range;
    }

    @Override
    public boolean m_8036_() {
        List<? extends LivingEntity> near = mob.m_9236_().m_6443_(type, mob.m_20191_().m_82377_(range, 3.0D, range),
                e -> e != mob && e.m_6084_());
        seen = near.isEmpty() ? null : near.get(0);
        return seen != null;
    }

    @Override
    public void m_8037_() {
        mob.m_21563_().m_24950_(seen.m_20185_(), seen.m_20188_(), seen.m_20189_(), 10.0F, 10.0F);
    }
}
