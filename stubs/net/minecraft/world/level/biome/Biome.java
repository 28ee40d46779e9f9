// Stand-in for the host (Minecraft/Forge), not the real game: biome with a temperature.
package net.minecraft.world.level.biome;

public final class Biome {
    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    public float m_47554_() {
        return temperature;
    }
}
