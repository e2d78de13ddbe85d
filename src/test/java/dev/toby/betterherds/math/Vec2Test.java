/*
 * Checks that Vec2 refuses non-finite results, and checks its length, normalize, clamp, blend and
 * rotate behavior.
 */
package dev.toby.betterherds.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Vec2Test {
    @Test
    void nonFiniteResultsThrowAndLengthAvoidsOverflow() {
        // 1e308 times 10 overflows to infinity, which must throw rather than yield a vector.
        assertThrows(IllegalArgumentException.class, () -> new Vec2(1e308, 0).scale(10));
        assertThrows(IllegalArgumentException.class, () -> Vec2.ZERO.scale(Double.NaN));
        // Squaring 1e200 would overflow to infinity, yet the length must come out at about
        // 1.414e200.
        assertEquals(Math.sqrt(2) * 1e200, new Vec2(1e200, 1e200).length(), 1e186);
    }

    @Test
    void normalizedAndClampLength() {
        Vec2 v = new Vec2(3, 4);
        assertEquals(0.8, v.normalized().z(), 1e-12);
        // A vector this short gives no direction, so normalizing it returns the shared ZERO
        // instance.
        assertSame(Vec2.ZERO, new Vec2(1e-10, 0).normalized());
        // Length 5 already fits, so the same object comes back; clamping to 2.5 halves (3,4) to
        // (1.5,2).
        assertSame(v, v.clampLength(5));
        assertEquals(1.5, v.clampLength(2.5).x(), 1e-12);
        assertThrows(IllegalArgumentException.class, () -> v.clampLength(-1));
    }

    @Test
    void blendClampsFractionAndRotateIsCounterClockwise() {
        Vec2 b = new Vec2(4, 8);
        // Blend fractions are clamped to the range 0 to 1, so 2.0 gives b and -1.0 gives the start
        // point.
        assertEquals(new Vec2(1, 2), Vec2.ZERO.blend(b, 0.25));
        assertEquals(b, Vec2.ZERO.blend(b, 2.0));
        assertEquals(Vec2.ZERO, Vec2.ZERO.blend(b, -1.0));
        assertEquals(1.0, new Vec2(1, 0).rotate(Math.PI / 2).z(), 1e-12);
    }
}
