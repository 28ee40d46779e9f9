// Stand-in for the host (Minecraft/Forge), not the real game: a named block state property.
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
    private final String name;
    private final T defaultValue;

    public Property(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T getDefault() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
