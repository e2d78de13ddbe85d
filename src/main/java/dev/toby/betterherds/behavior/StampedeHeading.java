/*
 * Turns a fleeing animal up to 35 degrees off its original heading, toward the side where its
 * group offset lies, or by the tie breaker's low bit when that offset is within 0.5 of the centre
 * line.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.math.Vec2;

public final class StampedeHeading {
    private StampedeHeading() {}

    public static Vec2 separate(Vec2 original, Vec2 senderHeading, Vec2 groupOffset, long tieBreaker) {
        Vec2 forward = original.normalized();
        Vec2 sideways = new Vec2(-forward.z(), forward.x());
        double side = groupOffset.dot(sideways);
        double sign = Math.abs(side) < 0.5 ? (tieBreaker & 1L) == 0L ? 1 : -1 : Math.signum(side);
        double current = Math.atan2(forward.x() * senderHeading.z() - forward.z() * senderHeading.x(),
                forward.dot(senderHeading));
        double limit = Math.toRadians(35.0);
        current = Math.max(-limit, Math.min(limit, current));
        // With current at 0, the step is 20 degrees; with current at 30 toward the chosen side,
        // only 3.75 degrees remain.
        double step = Math.min(Math.toRadians(20.0), Math.max(0.0, limit - sign * current) * 0.75);
        double angle = current + sign * step;
        return forward.rotate(angle);
    }
}
