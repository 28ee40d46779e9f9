// Stand-in for the host (Minecraft/Forge), not the real game: a scoreboard objective.
package net.minecraft.world.scores;

public class Objective {
    private final String name;

    public Objective(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
