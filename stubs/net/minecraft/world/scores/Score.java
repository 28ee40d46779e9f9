// Stand-in for the host (Minecraft/Forge), not the real game: one holder's score in an objective.
package net.minecraft.world.scores;

public class Score {
    private int value;

    public int m_83400_() {
        return value;
    }

    public void m_83402_(int value) {
        this.value = value;
    }
}
