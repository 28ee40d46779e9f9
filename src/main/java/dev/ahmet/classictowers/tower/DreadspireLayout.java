/*
 * Lists the three tower layouts, each with a string id, and picks one at random with weights read
 * from the config.
 */
package dev.ahmet.classictowers.tower;

import dev.ahmet.classictowers.ClassicTowersConfig;

import net.minecraft.util.RandomSource;

public enum DreadspireLayout {
    CITADEL("citadel"),
    SPIRAL("spiral"),
    GIGA("giga");

    private final String id;

    DreadspireLayout(String id) { this.id = id; }

    public String id() { return id; }

    public static DreadspireLayout random(RandomSource random) {
        int citadel = ClassicTowersConfig.DREADSPIRE_CITADEL_WEIGHT.get();
        int spiral = ClassicTowersConfig.DREADSPIRE_SPIRAL_WEIGHT.get();
        int giga = ClassicTowersConfig.DREADSPIRE_GIGA_WEIGHT.get();
        // With weights 5, 3 and 2, a roll of 0–4 gives CITADEL, 5–7 gives SPIRAL and 8–9 gives
        // GIGA; a total of zero or less always gives CITADEL.
        int total = citadel + spiral + giga;
        if (total <= 0) return CITADEL;
        int roll = random.m_188503_(total);
        if (roll < citadel) return CITADEL;
        if (roll < citadel + spiral) return SPIRAL;
        return GIGA;
    }
}
