// Stand-in for the host (Minecraft/Forge), not the real game: one attribute value of an entity (no modifiers).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public void m_22100_(double base) {
        this.base = base;
    }

    public double getValue() {
        return base;
    }
}
