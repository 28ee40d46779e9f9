// Stand-in for the host (Minecraft/Forge), not the real game: an attribute kind with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;
    final double defaultValue;

    Attribute(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
