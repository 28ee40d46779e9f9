// Stand-in for the host (Minecraft/Forge), not the real game: look control (plain: looking changes nothing).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class LookControl {
    public LookControl(Mob mob) {
    }

    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) {
    }
}
