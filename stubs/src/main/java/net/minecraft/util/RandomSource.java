// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    // create
    static RandomSource m_216327_() {
        return m_216335_(new Random().nextLong());
    }

    // create(seed), backed by java.util.Random (the same LCG and Gaussian as the game's legacy source)
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public boolean m_188499_() { return r.nextBoolean(); }
            public double m_188500_() { return r.nextDouble(); }
            public float m_188501_() { return r.nextFloat(); }
            public int m_188502_() { return r.nextInt(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public double m_188583_() { return r.nextGaussian(); }
        };
    }

    boolean m_188499_(); // nextBoolean

    double m_188500_(); // nextDouble

    float m_188501_(); // nextFloat

    int m_188502_(); // nextInt

    int m_188503_(int bound); // nextInt(bound)

    double m_188583_(); // nextGaussian
}
