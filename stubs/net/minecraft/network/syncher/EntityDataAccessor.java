// Stand-in for the host (Minecraft/Forge), not the real game: key of a synched entity value.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    @Override
    public String toString() {
        return "data#" + id + "(" + serializer + ")";
    }
}
