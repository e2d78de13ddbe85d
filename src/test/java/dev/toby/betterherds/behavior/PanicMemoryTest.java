/*
 * Checks PanicMemory: delayed start and expiry after observe, seeded variation of the expiry,
 * relays between animals with their hop limit, and refusals when the sender is pending or the
 * receiver is busy.
 */
package dev.toby.betterherds.behavior;

import static org.junit.jupiter.api.Assertions.*;

import dev.toby.betterherds.math.Vec2;
import org.junit.jupiter.api.Test;

class PanicMemoryTest {
    private static final Vec2 EAST = new Vec2(1, 0);

    /**
     * Observes a source at tick 0 with offset (3, 0). The direction is later returned at unit
     * length as EAST.
     */
    private static PanicMemory panicking(long source, int delay, int duration) {
        PanicMemory memory = new PanicMemory();
        memory.observe(source, Vec2.ZERO, new Vec2(3, 0), 0, delay, duration);
        return memory;
    }

    @Test
    void observeWaitsForDelayThenExpiresAndNeverRetriggersSameSource() {
        PanicMemory memory = panicking(1, 5, 40);
        // With a delay of 5, the direction is ZERO until tick 5. The panic stays active through 44
        // and ends at 45, which is 0 + 5 + 40.
        assertTrue(memory.pending(4));
        assertEquals(Vec2.ZERO, memory.direction(Vec2.ZERO, 4));
        assertEquals(EAST, memory.direction(Vec2.ZERO, 5));
        assertTrue(memory.active(44));
        assertFalse(memory.active(45));
        // Source 2 is dropped while source 1 is active, not remembered. That is why source 2 still
        // triggers at 100, while source 1 never does again.
        memory.observe(2, Vec2.ZERO, EAST, 2, 0, 40);
        memory.observe(2, Vec2.ZERO, EAST, 20, 0, 40);
        memory.observe(1, Vec2.ZERO, EAST, 100, 0, 40);
        assertFalse(memory.active(100));
        memory.observe(2, Vec2.ZERO, EAST, 100, 0, 40);
        assertTrue(memory.active(100));
    }

    @Test
    void variedExpiryStaysWithinQuarterDurationWindowAndBoundsRelays() {
        // Seed -1 gives the sender an expiry of exactly 40 for the relay checks below.
        PanicMemory sender = new PanicMemory(-1);
        sender.observe(9, Vec2.ZERO, EAST, 0, 0, 40);
        boolean shifted = false;
        for (long seed = 0; seed < 50; seed++) {
            PanicMemory memory = new PanicMemory(seed);
            memory.observe(9, Vec2.ZERO, EAST, 0, 0, 40);
            long expiry = memory.expiresAt();
            // For a duration of 40, each seed's expiry lies within a quarter of it, 30 to 50, and
            // the signal deadline is fixed at 50.
            assertEquals(50, memory.signalDeadline());
            assertTrue(expiry >= 30 && expiry <= 50, "expiry " + expiry);
            shifted |= expiry != 40;
            // A relay gets this animal's own expiry for the source and is refused if it would start then.
            PanicMemory receiver = new PanicMemory(seed);
            // The sender is active here, so the relay succeeds or fails on timing alone. A delay
            // that would start the panic at the receiver's own expiry is refused, and sourceId
            // stays Long.MIN_VALUE. One tick less is accepted.
            receiver.relay(sender, 20, (int) expiry - 20);
            assertEquals(Long.MIN_VALUE, receiver.sourceId());
            receiver.relay(sender, 20, (int) expiry - 21);
            assertEquals(expiry, receiver.expiresAt());
        }
        assertTrue(shifted);
    }

    @Test
    void relayTakesSourceAndExpiryAndStopsAfterFourHops() {
        PanicMemory chain = panicking(7, 0, 40);
        for (int hop = 1; hop <= 4; hop++) {
            PanicMemory next = new PanicMemory();
            // Each hop relays at tick 10 + hop with delay 1. It is pending on that tick, heads
            // EAST on the next, and keeps source 7 with expiry 40.
            next.relay(chain, 10 + hop, 1);
            assertFalse(next.active(10 + hop), "hop " + hop);
            assertEquals(EAST, next.direction(Vec2.ZERO, 11 + hop));
            assertEquals(7, next.sourceId());
            assertEquals(40, next.expiresAt());
            chain = next;
        }
        PanicMemory fifth = new PanicMemory();
        fifth.relay(chain, 15, 1);
        // A fifth plain relay is refused.
        assertFalse(fifth.active(16));
        // A nearby startle ignores the limit and resets the hop count.
        fifth.relayNearby(chain, 15, 1, new Vec2(0, -4));
        // The nearby offset (0, -4) becomes the unit direction (0, -1).
        assertEquals(new Vec2(0, -1), fifth.direction(Vec2.ZERO, 16));
        PanicMemory sixth = new PanicMemory();
        // The reset hop count lets the sixth relay through. Delay 0 makes it active at once, and
        // the startled state passes along.
        sixth.relay(fifth, 16, 0);
        assertTrue(sixth.active(16));
        assertTrue(sixth.startled());
    }

    @Test
    void relayRefusedWhenSenderPendingReceiverBusyOrSameSource() {
        PanicMemory sender = panicking(7, 0, 40);
        // A receiver already panicking about source 8, active until 100, keeps that source.
        PanicMemory busy = panicking(8, 0, 100);
        busy.relay(sender, 10, 0);
        assertEquals(8, busy.sourceId());
        // This panic about source 7 ended at 5, so relaying source 7 at 10 is refused.
        PanicMemory had = panicking(7, 0, 5);
        had.relay(sender, 10, 0);
        assertFalse(had.active(10));
        PanicMemory idle = new PanicMemory();
        // The sender is still pending until tick 20, so a relay at 10 is refused.
        idle.relay(panicking(3, 20, 40), 10, 0);
        assertFalse(idle.active(10));
    }
}
