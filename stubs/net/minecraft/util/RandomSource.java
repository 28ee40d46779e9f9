// Stand-in for the host (Minecraft/Forge), not the real game: random numbers backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216335_(long seed) {
        return new Plain(new Random(seed));
    }

    boolean m_188499_();

    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    long m_188505_();

    final class Plain implements RandomSource {
        private final Random random;

        private Plain(Random random) {
            this.random = random;
        }

        public boolean m_188499_() {
            return random.nextBoolean();
        }

        public double m_188500_() {
            return random.nextDouble();
        }

        public float m_188501_() {
            return random.nextFloat();
        }

        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        public long m_188505_() {
            return random.nextLong();
        }
    }
}
