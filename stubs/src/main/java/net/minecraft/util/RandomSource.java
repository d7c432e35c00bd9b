// Plain stand-in for Minecraft's RandomSource: a seedable random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Only four draws exist here, unlike Minecraft's RandomSource, which also offers nextBoolean,
 * nextGaussian and setSeed.
 */
public interface RandomSource {

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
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
        };
    }

    /** nextDouble, nextFloat, nextInt(bound), nextLong */
    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    long m_188505_();
}
