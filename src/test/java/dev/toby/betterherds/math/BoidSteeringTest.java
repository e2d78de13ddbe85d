package dev.toby.betterherds.math;

import static org.junit.jupiter.api.Assertions.*;

import dev.toby.betterherds.math.BoidSteering.Forces;
import dev.toby.betterherds.math.BoidSteering.Neighbor;
import dev.toby.betterherds.math.BoidSteering.Weights;
import java.util.List;
import org.junit.jupiter.api.Test;

class BoidSteeringTest {
    private static final Weights W = new Weights(2.0, 1.0, 1.0, 1.0);

    private static Neighbor at(long id, double x, double z) {
        return new Neighbor(id, new Vec2(x, z), Vec2.ZERO);
    }

    private static void near(double x, double z, Vec2 v) {
        assertEquals(x, v.x(), 1e-9, v::toString);
        assertEquals(z, v.z(), 1e-9, v::toString);
    }

    @Test
    void selfAloneGivesZero() {
        assertEquals(Forces.ZERO, BoidSteering.calculate(1, Vec2.ZERO, List.of(), W));
        assertEquals(Forces.ZERO, BoidSteering.calculate(1, Vec2.ZERO, List.of(at(1, 0, 0)), W));
    }

    @Test
    void separationWeightsByProximityWithDivisorFloor() {
        // Radius 2, distance 1: proximity 0.5, weight 0.25; inside the radius there is no cohesion.
        Forces f = BoidSteering.calculate(1, Vec2.ZERO, List.of(at(1, 0, 0), at(2, 1, 0)), W);
        near(-0.25, 0, f.separation());
        near(0, 0, f.cohesion());
        near(-0.25, 0, f.combined());
        // Radius 0.3, distance 0.2: proximity 1/3, divided by the 0.25 floor, not 0.2.
        Forces close = BoidSteering.calculate(1, Vec2.ZERO, List.of(at(2, 0.2, 0)), new Weights(0.3, 1, 1, 1));
        near(-4.0 / 9.0, 0, close.separation());
    }

    @Test
    void overlappingPairPushesApartInOppositeDirections() {
        Vec2 one = BoidSteering.calculate(1, Vec2.ZERO, List.of(at(2, 0, 0)), W).separation();
        Vec2 two = BoidSteering.calculate(2, Vec2.ZERO, List.of(at(1, 0, 0)), W).separation();
        assertEquals(1.0, one.length(), 1e-9);
        near(0, 0, one.add(two));
    }

    @Test
    void cohesionRampsFromRadiusToTwiceRadiusTowardAverageOffset() {
        Forces f = BoidSteering.calculate(1, Vec2.ZERO, List.of(at(2, 3, 1), at(3, 3, -1)), W);
        near(0.5, 0, f.cohesion());
        near(0, 0, f.separation());
        near(0, -1, BoidSteering.calculate(1, Vec2.ZERO, List.of(at(2, 0, -9)), W).cohesion());
        // Combined is the weighted sum, clamped to length 1.
        Forces heavy = BoidSteering.calculate(1, Vec2.ZERO, List.of(at(2, 3, 1), at(3, 3, -1)), new Weights(2, 3, 1, 1));
        near(1, 0, heavy.combined());
    }

    @Test
    void alignmentAveragesMovingNeighborsOnly() {
        Neighbor slow = new Neighbor(2, new Vec2(3, 0), new Vec2(0.04, 0));
        Neighbor still = new Neighbor(3, new Vec2(3, 0), new Vec2(0.001, 0));
        near(0.5, 0, BoidSteering.calculate(1, Vec2.ZERO, List.of(slow, still), W).alignment());
        Neighbor fast = new Neighbor(2, new Vec2(3, 0), new Vec2(0, 0.2));
        near(0, 1, BoidSteering.calculate(1, Vec2.ZERO, List.of(fast), W).alignment());
        // Each velocity is capped at length 1 before averaging.
        Neighbor huge = new Neighbor(2, new Vec2(3, 0), new Vec2(5, 0));
        Neighbor back = new Neighbor(3, new Vec2(3, 0), new Vec2(-1, 0));
        near(0, 0, BoidSteering.calculate(1, Vec2.ZERO, List.of(huge, back), W).alignment());
    }
}
