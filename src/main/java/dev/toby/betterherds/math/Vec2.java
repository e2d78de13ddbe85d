/*
 * Immutable 2D vector on the horizontal x/z plane, used by the steering math. Operations return
 * new vectors, or this when nothing changes. The constructor rejects NaN and infinite components,
 * so any arithmetic that overflows fails at creation rather than propagating.
 */
package dev.toby.betterherds.math;

public record Vec2(double x, double z) {
    public static final Vec2 ZERO = new Vec2(0.0, 0.0);

    private static final double EPSILON = 1.0E-9;

    public Vec2 {
        if (!Double.isFinite(x) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Vector components must be finite");
        }
    }

    public Vec2 add(Vec2 other) {
        return new Vec2(x + other.x, z + other.z);
    }

    public Vec2 subtract(Vec2 other) {
        return new Vec2(x - other.x, z - other.z);
    }

    public Vec2 scale(double amount) {
        return new Vec2(x * amount, z * amount);
    }

    public double length() {
        return Math.hypot(x, z);
    }

    public double lengthSquared() {
        return x * x + z * z;
    }

    public double dot(Vec2 other) {
        return x * other.x + z * other.z;
    }

    /**
     * Vectors shorter than 1e-9 normalize to ZERO instead of dividing by a near-zero length.
     */
    public Vec2 normalized() {
        double length = length();
        return length < EPSILON ? ZERO : scale(1.0 / length);
    }

    /**
     * Throws on a negative or non-finite maximum, and otherwise rescales only vectors longer than
     * the maximum.
     */
    public Vec2 clampLength(double maximum) {
        if (!Double.isFinite(maximum) || maximum < 0.0) {
            throw new IllegalArgumentException("Maximum length must be finite and nonnegative");
        }
        double length = length();
        return length > maximum ? normalized().scale(maximum) : this;
    }

    /**
     * The fraction is clamped to [0,1], so 0 yields this vector and 1 yields the target.
     */
    public Vec2 blend(Vec2 target, double fraction) {
        double t = Math.max(0.0, Math.min(1.0, fraction));
        return scale(1.0 - t).add(target.scale(t));
    }

    public Vec2 rotate(double radians) {
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        return new Vec2(x * c - z * s, x * s + z * c);
    }
}
