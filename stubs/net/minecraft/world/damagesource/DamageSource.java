// Stand-in for the host (Minecraft/Forge), not the real game: a kind of damage and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public Entity m_7639_() {
        return entity;
    }

    @Override
    public String toString() {
        return entity == null ? type : type + " by " + entity.m_6095_();
    }
}
