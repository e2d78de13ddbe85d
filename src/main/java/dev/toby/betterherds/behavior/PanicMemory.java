/*
 * Remembers one panic per animal: where the danger was, which way to flee, and when the reaction
 * starts and ends. observe starts a panic from a direct sighting, while relay copies another
 * animal's active panic after a delay and counts hops along chains. With a seed, each animal ends
 * the same panic at its own hashed time within a quarter of the duration.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.math.Vec2;

public final class PanicMemory {
    private final long animalSeed; private final boolean varied; private long sourceId = Long.MIN_VALUE, reactAt, expiresAt, nominalExpiry; private int decayWindow; private Vec2 danger = Vec2.ZERO, escape = Vec2.ZERO, originalEscape = Vec2.ZERO; private int hops; private boolean startled;
    public PanicMemory() { this.animalSeed = 0L; this.varied = false; }
    public PanicMemory(long animalSeed) { this.animalSeed = animalSeed; this.varied = true; }
    // Shifts the expiry per animal and source by a hashed offset within [-window, window].
    private long personalExpiry(long source, long expiry, int window) {
        if (!varied) return expiry;
        long hash = animalSeed ^ source;
        hash = (hash ^ (hash >>> 30)) * -4658895280553007687L;
        hash = (hash ^ (hash >>> 27)) * -7723592293110705685L;
        hash ^= hash >>> 31;
        // floorMod keeps the offset non-negative for negative hashes. A window of 10 yields -10 to
        // 10, and a window of 0 yields no shift.
        return expiry + Math.floorMod(hash, 2L * window + 1L) - window;
    }
    public void observe(long source, Vec2 dangerPosition, Vec2 escapeDirection, long now, int delay, int duration) {
        // A live panic is never replaced, and the source last seen is ignored even after its panic
        // ends.
        if (now < expiresAt || source == sourceId) return;
        sourceId = source; danger = dangerPosition; escape = escapeDirection.normalized(); originalEscape = escape;
        // With now 100, delay 5 and duration 40, reactAt is 105 and the nominal expiry 145; when
        // varied, the window is 10, so the panic ends between 135 and 155.
        reactAt = now + delay; nominalExpiry = reactAt + duration; decayWindow = varied ? Math.max(0, duration / 4) : 0;
        expiresAt = personalExpiry(sourceId, nominalExpiry, decayWindow); hops = 0; startled = false;
    }
    public boolean active(long now) { return now >= reactAt && now < expiresAt; }
    public boolean pending(long now) { return now < reactAt && now < expiresAt; }
    public Vec2 direction(Vec2 self, long now) { if (!active(now)) return Vec2.ZERO; return escape; }
    /**
     * signalDeadline is the latest end any animal can draw for this panic.
     */
    public long sourceId() { return sourceId; } public long expiresAt() { return expiresAt; } public long signalDeadline() { return nominalExpiry + decayWindow; }
    public boolean startled() { return startled; }
    public Vec2 originalDirection() { return originalEscape; }
    public void relay(PanicMemory other, long now, int delay) { relay(other, now, delay, false, other.escape); }
    public void relayNearby(PanicMemory other, long now, int delay) { relayNearby(other, now, delay, other.escape); }
    public void relayNearby(PanicMemory other, long now, int delay, Vec2 heading) { relay(other, now, delay, true, heading); }
    /**
     * Chain relays stop once the sender has 4 hops, and nearby startles reset hops to 0. The
     * expiry is redrawn with this animal's seed, and the panic is dropped if that expiry comes
     * before the delayed reaction.
     */
    private void relay(PanicMemory other, long now, int delay, boolean nearbyStartle, Vec2 heading) { if (!other.active(now) || (!nearbyStartle && other.hops >= 4) || (now < expiresAt) || sourceId == other.sourceId || now + delay >= other.signalDeadline()) return; long expiry = personalExpiry(other.sourceId, other.nominalExpiry, other.decayWindow); if (now + delay >= expiry) return; sourceId = other.sourceId; nominalExpiry = other.nominalExpiry; decayWindow = other.decayWindow; originalEscape = other.originalEscape; escape = heading.normalized(); danger = other.danger; reactAt = now + delay; expiresAt = expiry; hops = nearbyStartle ? 0 : other.hops + 1; startled = nearbyStartle || other.startled; }
}
