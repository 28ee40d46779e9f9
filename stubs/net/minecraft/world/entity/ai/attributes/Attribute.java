// Stand-in for the host (Minecraft/Forge), not the real game: an attribute kind.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;

    Attribute(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
