// Stand-in for Minecraft's seeded random source.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    /**
     * The game's RandomSource is an interface; here a Random wrapper.
     */
    private final Random random;

    private RandomSource(long seed) { random = new Random(seed); }

    public static RandomSource create(long seed) { return new RandomSource(seed); }

    public int nextInt(int bound) { return random.nextInt(bound); }
    public long nextLong() { return random.nextLong(); }
    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
}
