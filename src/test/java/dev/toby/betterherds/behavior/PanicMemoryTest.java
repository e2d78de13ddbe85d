package dev.toby.betterherds.behavior;

import static org.junit.jupiter.api.Assertions.*;

import dev.toby.betterherds.math.Vec2;
import org.junit.jupiter.api.Test;

class PanicMemoryTest {
    private static final Vec2 EAST = new Vec2(1, 0);

    private static PanicMemory panicking(long source, long now, int duration) {
        PanicMemory memory = new PanicMemory();
        memory.observe(source, Vec2.ZERO, new Vec2(3, 0), now, 0, duration);
        return memory;
    }

    @Test
    void observeWaitsForDelayThenExpiresAndNeverRetriggersSameSource() {
        PanicMemory memory = new PanicMemory();
        memory.observe(1, Vec2.ZERO, new Vec2(0, 2), 100, 5, 40);
        assertTrue(memory.pending(104));
        assertFalse(memory.active(104));
        assertEquals(Vec2.ZERO, memory.direction(Vec2.ZERO, 104));
        assertTrue(memory.active(105));
        assertEquals(new Vec2(0, 1), memory.direction(Vec2.ZERO, 105));
        assertTrue(memory.active(144));
        assertFalse(memory.active(145));

        memory.observe(2, Vec2.ZERO, EAST, 102, 0, 40);
        memory.observe(2, Vec2.ZERO, EAST, 120, 0, 40);
        assertEquals(1, memory.sourceId());
        memory.observe(1, Vec2.ZERO, EAST, 200, 0, 40);
        assertFalse(memory.active(200));
        memory.observe(2, Vec2.ZERO, EAST, 200, 0, 40);
        assertTrue(memory.active(200));
        assertEquals(2, memory.sourceId());
    }

    @Test
    void variedExpiryStaysWithinQuarterDurationWindow() {
        boolean shifted = false;
        for (long seed = 0; seed < 50; seed++) {
            PanicMemory memory = new PanicMemory(seed);
            memory.observe(9, Vec2.ZERO, EAST, 0, 0, 40);
            assertEquals(50, memory.signalDeadline());
            assertTrue(memory.expiresAt() >= 30 && memory.expiresAt() <= 50, "expiry " + memory.expiresAt());
            shifted |= memory.expiresAt() != 40;
        }
        assertTrue(shifted);
    }

    @Test
    void relayTakesSourceAndExpiryAndStopsAfterFourHops() {
        PanicMemory chain = panicking(7, 0, 40);
        for (int hop = 1; hop <= 4; hop++) {
            PanicMemory next = new PanicMemory();
            next.relay(chain, 10 + hop, 1);
            assertFalse(next.active(10 + hop), "hop " + hop);
            assertTrue(next.active(11 + hop));
            assertEquals(7, next.sourceId());
            assertEquals(40, next.expiresAt());
            assertEquals(EAST, next.direction(Vec2.ZERO, 11 + hop));
            assertFalse(next.startled());
            chain = next;
        }
        PanicMemory fifth = new PanicMemory();
        fifth.relay(chain, 15, 1);
        assertFalse(fifth.active(16));

        // A nearby startle ignores the limit, resets the hop count and keeps the original direction.
        fifth.relayNearby(chain, 15, 1, new Vec2(0, -4));
        assertTrue(fifth.startled());
        assertEquals(new Vec2(0, -1), fifth.direction(Vec2.ZERO, 16));
        assertEquals(EAST, fifth.originalDirection());
        PanicMemory sixth = new PanicMemory();
        sixth.relay(fifth, 16, 0);
        assertTrue(sixth.active(16));
        assertTrue(sixth.startled());
    }

    @Test
    void relayRefusedWhenBusySameSourceOrPastDeadline() {
        PanicMemory sender = panicking(7, 0, 40);
        PanicMemory late = new PanicMemory();
        late.relay(sender, 30, 10);
        assertFalse(late.active(40));
        late.relay(sender, 30, 9);
        assertTrue(late.active(39));

        PanicMemory busy = panicking(8, 0, 100);
        busy.relay(sender, 10, 0);
        assertEquals(8, busy.sourceId());

        PanicMemory had = panicking(7, 0, 5);
        had.relay(sender, 10, 0);
        assertFalse(had.active(10));

        PanicMemory waiting = new PanicMemory();
        waiting.observe(3, Vec2.ZERO, EAST, 0, 20, 40);
        PanicMemory idle = new PanicMemory();
        idle.relay(waiting, 10, 0);
        assertFalse(idle.active(10));
    }
}
