package dev.toby.betterherds.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Vec2Test {
    @Test
    void nonFiniteResultsThrowWhereProduced() {
        assertThrows(IllegalArgumentException.class, () -> new Vec2(1e308, 0).scale(10));
        assertThrows(IllegalArgumentException.class, () -> new Vec2(0, 0).scale(Double.NaN));
        assertEquals(Math.sqrt(2) * 1e200, new Vec2(1e200, 1e200).length(), 1e186);
    }

    @Test
    void normalizedAndClampLength() {
        Vec2 unit = new Vec2(3, 4).normalized();
        assertEquals(0.6, unit.x(), 1e-12);
        assertEquals(0.8, unit.z(), 1e-12);
        assertSame(Vec2.ZERO, new Vec2(1e-10, 0).normalized());
        Vec2 v = new Vec2(3, 4);
        assertSame(v, v.clampLength(5));
        Vec2 clamped = v.clampLength(2.5);
        assertEquals(1.5, clamped.x(), 1e-12);
        assertEquals(2.0, clamped.z(), 1e-12);
        assertThrows(IllegalArgumentException.class, () -> v.clampLength(-1));
        assertThrows(IllegalArgumentException.class, () -> v.clampLength(Double.POSITIVE_INFINITY));
    }

    @Test
    void blendClampsFractionAndRotateIsCounterClockwise() {
        Vec2 a = new Vec2(0, 0), b = new Vec2(4, 8);
        assertEquals(new Vec2(1, 2), a.blend(b, 0.25));
        assertEquals(b, a.blend(b, 2.0));
        assertEquals(a, a.blend(b, -1.0));
        Vec2 turned = new Vec2(1, 0).rotate(Math.PI / 2);
        assertEquals(0.0, turned.x(), 1e-12);
        assertEquals(1.0, turned.z(), 1e-12);
    }
}
