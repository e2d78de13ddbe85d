/*
 * Computes flocking steering for one animal from nearby animals. It produces cohesion toward the
 * mean neighbor offset, separation away from neighbors inside a radius, and alignment with the
 * average neighbor velocity. These are mixed by weights into one vector capped at length 1. It is
 * pure static math on Vec2, and the neighbor list may include the entity itself, which is skipped
 * by id.
 */
package dev.toby.betterherds.math;

import java.util.List;

public final class BoidSteering {
    private BoidSteering() {}

    public record Neighbor(long id, Vec2 position, Vec2 velocity) {}

    public record Weights(double separationRadius, double cohesion, double separation, double alignment) {}

    public record Forces(Vec2 cohesion, Vec2 separation, Vec2 alignment, Vec2 combined) {
        public static final Forces ZERO = new Forces(Vec2.ZERO, Vec2.ZERO, Vec2.ZERO, Vec2.ZERO);
    }

    /**
     * Returns ZERO when the list is empty or holds only selfId.
     */
    public static Forces calculate(long selfId, Vec2 position, List<Neighbor> neighbors, Weights weights) {
        if (neighbors.isEmpty()) return Forces.ZERO;
        Vec2 centerOffset = Vec2.ZERO, separation = Vec2.ZERO, velocitySum = Vec2.ZERO;
        int count = 0, moving = 0;
        for (Neighbor neighbor : neighbors) {
            if (neighbor.id == selfId) continue;
            Vec2 offset = neighbor.position.subtract(position);
            double distance = offset.length();
            centerOffset = centerOffset.add(offset);
            count++;
            // Near-still neighbors (squared speed at or below 1e-5) are left out so they do not
            // dilute alignment, and each counted velocity is capped at length 1 first.
            if (neighbor.velocity.lengthSquared() > 1.0E-5) {
                velocitySum = velocitySum.add(neighbor.velocity.clampLength(1.0));
                moving++;
            }
            if (distance < weights.separationRadius) {
                // Exactly overlapping entities have no usable offset direction, so a pair-derived
                // direction is used instead of dividing by zero.
                Vec2 away = distance < 1.0E-6
                        ? overlapDirection(selfId, neighbor.id)
                        : offset.scale(-1.0 / distance);
                // Proximity falls from 1 at distance 0 to 0 at the radius, and its square is
                // divided by distance floored at 0.25: radius 2 and distance 1 give 0.5² / 1 =
                // 0.25.
                double proximity = 1.0 - distance / weights.separationRadius;
                separation = separation.add(away.scale(proximity * proximity / Math.max(0.25, distance)));
            }
        }
        if (count == 0) return Forces.ZERO;
        centerOffset = centerOffset.scale(1.0 / count);
        // Cohesion stays zero while the mean center lies within separationRadius and reaches full
        // strength one radius (at least 1) beyond it: radius 2 and center 3 away give (3 − 2) / 2
        // = 0.5.
        double arrival = Math.max(0.0, Math.min(1.0, (centerOffset.length() - weights.separationRadius)
                / Math.max(1.0, weights.separationRadius)));
        Vec2 cohesion = centerOffset.normalized().scale(arrival);
        separation = separation.clampLength(1.0);
        // Clamping to 0.08 then scaling by 12.5 maps average speeds 0..0.08 onto lengths 0..1, so
        // an average speed of 0.04 gives 0.5.
        Vec2 alignment = moving == 0 ? Vec2.ZERO : velocitySum.scale(1.0 / moving).clampLength(0.08).scale(12.5);
        Vec2 combined = cohesion.scale(weights.cohesion)
                .add(separation.scale(weights.separation))
                .add(alignment.scale(weights.alignment))
                .clampLength(1.0);
        return new Forces(cohesion, separation, alignment, combined);
    }

    // Deterministic push direction for two overlapping entities; each side gets the opposite direction.
    private static Vec2 overlapDirection(long a, long b) {
        long hash = Math.min(a, b) * -7046029254386353131L ^ Math.max(a, b) * -4417276706812531889L;
        double angle = ((hash & 0xffffL) * (Math.PI * 2.0 / 65536.0));
        return new Vec2(Math.cos(angle), Math.sin(angle)).scale(a < b ? 1.0 : -1.0);
    }
}
