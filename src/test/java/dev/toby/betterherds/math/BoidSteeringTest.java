/*
 * Checks BoidSteering.calculate, which turns the neighbors around one animal into separation,
 * cohesion and alignment forces plus a combined force, using small hand-placed layouts in the x-z
 * plane. The forces helper puts the subject, id 1, at the origin, and results are compared within
 * 1e-9.
 */
package dev.toby.betterherds.math;

import static org.junit.jupiter.api.Assertions.*;

import dev.toby.betterherds.math.BoidSteering.Forces;
import dev.toby.betterherds.math.BoidSteering.Neighbor;
import dev.toby.betterherds.math.BoidSteering.Weights;
import java.util.List;
import org.junit.jupiter.api.Test;

class BoidSteeringTest {
    private static final Weights W = new Weights(2.0, 1.0, 1.0, 1.0);

    /**
     * The neighbor has zero velocity, so it gives no alignment.
     */
    private static Neighbor at(long id, double x, double z) {
        return new Neighbor(id, new Vec2(x, z), Vec2.ZERO);
    }

    private static void near(double x, double z, Vec2 v) {
        assertEquals(x, v.x(), 1e-9, v.toString());
        assertEquals(z, v.z(), 1e-9, v.toString());
    }

    private static Forces forces(Weights weights, Neighbor... neighbors) {
        return BoidSteering.calculate(1, Vec2.ZERO, List.of(neighbors), weights);
    }

    @Test
    void separationWeightsByProximityWithDivisorFloorAndSkipsSelf() {
        // The only neighbor carries the subject's own id, so it is skipped and every force is
        // zero.
        assertEquals(Forces.ZERO, forces(W, at(1, 0, 0)));
        // Radius 2, distance 1: weight 0.25; inside the radius there is no cohesion.
        near(-0.25, 0, forces(W, at(1, 0, 0), at(2, 1, 0)).combined());
        // Radius 0.3, distance 0.2: proximity 1/3, divided by the 0.25 floor, not 0.2.
        near(-4.0 / 9.0, 0, forces(new Weights(0.3, 1, 1, 1), at(2, 0.2, 0)).separation());
    }

    @Test
    void overlappingPairPushesApartInOppositeDirections() {
        // Both animals sit on the same point; each still gets a unit-length push, and the two
        // pushes cancel, so they point in opposite directions.
        Vec2 one = forces(W, at(2, 0, 0)).separation();
        Vec2 two = BoidSteering.calculate(2, Vec2.ZERO, List.of(at(1, 0, 0)), W).separation();
        assertEquals(1.0, one.length(), 1e-9);
        near(0, 0, one.add(two));
    }

    @Test
    void cohesionRampsOverOneRadiusTowardAverageOffset() {
        // The neighbors at (3,1) and (3,-1) average to an offset of (3,0), one unit past the
        // radius of 2, so cohesion is at half strength along x; both lie outside the radius, so
        // separation is zero.
        Forces f = forces(W, at(2, 3, 1), at(3, 3, -1));
        near(0.5, 0, f.cohesion());
        near(0, 0, f.separation());
        // An offset of 9 lies well beyond twice the radius, so cohesion reaches its full length of
        // 1.
        near(0, -1, forces(W, at(2, 0, -9)).cohesion());
        // Raising the second weight to 3 turns the 0.5 cohesion into a combined force of exactly
        // (1,0), not 1.5.
        near(1, 0, forces(new Weights(2, 3, 1, 1), at(2, 3, 1), at(3, 3, -1)).combined());
    }

    @Test
    void alignmentAveragesMovingNeighborsOnly() {
        Vec2 p = new Vec2(3, 0);
        // Only the faster of the two neighbors is expected to count, which gives 0.5 along x; a
        // lone neighbor moving at 0.2 gives full length along z.
        near(0.5, 0, forces(W, new Neighbor(2, p, new Vec2(0.04, 0)), new Neighbor(3, p, new Vec2(0.001, 0))).alignment());
        near(0, 1, forces(W, new Neighbor(2, p, new Vec2(0, 0.2))).alignment());
        // Each velocity is capped at length 1 before averaging.
        near(0, 0, forces(W, new Neighbor(2, p, new Vec2(5, 0)), new Neighbor(3, p, new Vec2(-1, 0))).alignment());
    }
}
