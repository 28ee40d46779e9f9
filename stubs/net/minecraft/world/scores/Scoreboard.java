// Stand-in for the host (Minecraft/Forge), not the real game: objectives and scores by holder name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<Objective, Map<String, Score>> scores = new HashMap<>();

    /** The objective of that name, created when missing. */
    public Objective addObjective(String name) {
        return objectives.computeIfAbsent(name, Objective::new);
    }

    public Objective m_83477_(String name) {
        return objectives.get(name);
    }

    public Score m_83471_(String holder, Objective objective) {
        return scores.computeIfAbsent(objective, o -> new HashMap<>()).computeIfAbsent(holder, h -> new Score());
    }
}
