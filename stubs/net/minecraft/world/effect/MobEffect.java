// Stand-in for the host (Minecraft/Forge), not the real game: a status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
