// Stand-in for the host (Minecraft/Forge), not the real game: mob with goals, target and navigation.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A mob whose AI step ticks target goals, then goals, then navigation, with no look, move or jump
 * controls. It plays its ambient sound every 120 ticks, where the game rolls a random chance
 * instead.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected PathNavigation f_21344_ = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    protected int f_21364_;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_8099_();
    }

    protected void m_8099_() {
    }

    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            this.target = event.getNewTarget();
        }
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public PathNavigation m_21573_() {
        return f_21344_;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public void m_21530_() {
    }

    // server AI: target goals, goals, navigation; ambient sound now and then
    @Override
    protected void hostServerAiStep() {
        f_21346_.tick();
        f_21345_.tick();
        f_21344_.tick();
        if (f_19797_ % 120 == 0) {
            m_5496_(m_7515_(), 1.0F, 1.0F);
        }
    }

    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    public boolean m_7327_(Entity target) {
        float damage = (float) attributeValue(Attributes.f_22281_, 2.0);
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }
}
