// Stand-in for Minecraft's net.minecraft.util.RandomSource, written for Valdeno: only the members the mod calls.
package net.minecraft.util;

import java.util.Random;

/** A seedable random source backed by java.util.Random. */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    /**
     * The game returns its own generators here, so seeded sequences from this stub need not match
     * the game's.
     */
    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    void setSeed(long seed);

    int nextInt(int bound);

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    final class JavaRandom implements RandomSource {
        private final Random random;

        private JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
