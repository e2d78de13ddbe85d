/*
 * Checks StampedeHeading.separate, which turns a sender's heading toward the side of the group
 * given by an offset and returns a unit vector. It also checks how the tie breaker's low bit picks
 * a side when the offset lies near the centre line.
 */
package dev.toby.betterherds.behavior;

import static org.junit.jupiter.api.Assertions.*;

import dev.toby.betterherds.math.Vec2;
import org.junit.jupiter.api.Test;

class StampedeHeadingTest {
    private static final Vec2 NORTH = new Vec2(0, 3);

    // Signed angle in degrees from the original heading; positive is the rotate() direction.
    private static double angle(Vec2 sender, Vec2 offset, long tieBreaker) {
        // The result is a unit vector even though NORTH has length 3.
        Vec2 result = StampedeHeading.separate(NORTH, sender, offset, tieBreaker);
        assertEquals(1.0, result.length(), 1e-9);
        // atan2(-x, z) measures from +z, so positive angles match rotate().
        return Math.toDegrees(Math.atan2(-result.x(), result.z()));
    }

    private static Vec2 turned(double degrees) {
        return NORTH.rotate(Math.toRadians(degrees));
    }

    @Test
    void stepsTowardGroupSideAndStaysWithinLimit() {
        Vec2 left = new Vec2(-2, 0), right = new Vec2(2, 0);
        // A left offset turns the heading positive and a right offset turns it negative. Starting
        // at 0 the turn is 20 degrees, and in these cases the result never passes 35 either way.
        assertEquals(33.75, angle(turned(30), left, 0), 1e-9);
        assertEquals(20.0, angle(turned(0), left, 0), 1e-9);
        assertEquals(-20.0, angle(turned(0), right, 0), 1e-9);
        assertEquals(35.0, angle(turned(80), left, 0), 1e-9);
        assertEquals(-33.75, angle(turned(-30), right, 0), 1e-9);
        // From -80 with the group on the left, the heading moves toward the group and lands at
        // -15.
        assertEquals(-15.0, angle(turned(-80), left, 0), 1e-9);
    }

    @Test
    void tieBreakerLowBitPicksSideNearCentreLine() {
        // An x of 0.49 counts as a tie. Tie breaker 2 (low bit 0) turns +20, and 3 (low bit 1)
        // turns -20.
        Vec2 nearRight = new Vec2(0.49, 5);
        assertEquals(20.0, angle(NORTH, nearRight, 2), 1e-9);
        assertEquals(-20.0, angle(NORTH, nearRight, 3), 1e-9);
        // At exactly 0.5 the offset counts as the right side, giving -20 whatever the tie breaker.
        assertEquals(-20.0, angle(NORTH, new Vec2(0.5, 5), 2), 1e-9);
    }
}
