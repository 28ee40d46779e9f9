// Stand-in for the host (Minecraft/Forge), not the real game: a player (game mode, sprint/sneak, chat).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Never a spectator and drops chat messages, unlike the game; creative mode is a plain public
 * field.
 */
public abstract class Player extends LivingEntity {
    private boolean sprinting, sneaking;
    public boolean creative;

    protected Player(Level level) {
        super(EntityType.f_20532_, level);
    }

    public boolean m_7500_() {
        return creative;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6047_() {
        return sneaking;
    }

    public void m_20260_(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void m_213846_(Component message) {
    }
}
