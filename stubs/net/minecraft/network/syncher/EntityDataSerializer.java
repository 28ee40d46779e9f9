// Stand-in for the host (Minecraft/Forge), not the real game: the value kind of a synched entry.
package net.minecraft.network.syncher;

public class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
