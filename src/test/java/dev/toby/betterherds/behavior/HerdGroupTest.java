/*
 * Checks HerdGroup's capacity-limited joining, its alternating roam and rest phases, the
 * per-animal stagger at phase changes, and the escape lane it caches for each panic source.
 */
package dev.toby.betterherds.behavior;

import static org.junit.jupiter.api.Assertions.*;

import dev.toby.betterherds.math.Vec2;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;

class HerdGroupTest {
    @Test
    void joinRespectsCapacityButKeepsMembers() {
        HerdGroup group = new HerdGroup(0, 1, "minecraft:cow");
        // The second argument is the capacity. A third animal is refused at 2, while member 1
        // joins again without growing the group.
        assertTrue(group.join(1, 2));
        assertTrue(group.join(2, 2));
        assertFalse(group.join(3, 2));
        assertTrue(group.join(1, 2));
        assertEquals(2, group.size());
    }

    @Test
    void phasesAlternateStartingWithRoamAndRestartAfterGap() {
        // Tiny bases fall under the 60-tick floor, so every phase lasts exactly 60 ticks.
        HerdGroup group = new HerdGroup(0, 7, "minecraft:sheep");
        // Roam covers 0 to 59 and rest covers 60 to 119. After the jump from 120 to 1000, the
        // group rests from 1000 through 1059 and roams again at 1060.
        long[] ticks = {0, 59, 60, 119, 120, 1000, 1059, 1060};
        boolean[] resting = {false, false, true, true, false, true, true, false};
        for (int i = 0; i < ticks.length; i++) {
            assertEquals(resting[i], group.resting(ticks[i], 10, 10, 3, 0.0, 0), "tick " + ticks[i]);
        }
    }

    @Test
    void staggerDelaysEachAnimalUpToLimitAfterFirstPhase() {
        HerdGroup group = new HerdGroup(0, 11, "minecraft:pig");
        for (long seed = 0; seed < 100; seed++) {
            // With the last argument at 30, no seed is delayed in the first phase.
            assertFalse(group.resting(0, 10, 10, seed, 0.0, 30), "phase 0 has no delay");
        }
        int held = 0;
        for (long seed = 0; seed < 100; seed++) {
            // Counts the seeds still roaming at tick 75.
            held += group.resting(75, 10, 10, seed, 0.0, 30) ? 0 : 1;
        }
        // At 75, 15 ticks into the rest phase, only some animals still hold the roam state.
        assertTrue(held > 0 && held < 100, "held " + held);
        // The rest phase starts at 60, and every seed is resting by 90, so no animal is delayed
        // more than 30 ticks.
        for (long seed = 0; seed < 100; seed++) {
            assertTrue(group.resting(90, 10, 10, seed, 0.0, 30));
        }
    }

    @Test
    void escapeLaneIsSharedPerSourceAndRetriedAfterNull() {
        HerdGroup group = new HerdGroup(0, 1, "minecraft:cow");
        int[] calls = {0};
        // Each call to the supplier counts itself and returns (count, 0), which shows how often a
        // lane was really chosen.
        Supplier<Vec2> choose = () -> new Vec2(++calls[0], 0);
        assertEquals(new Vec2(1, 0), group.escapeLane(5, choose));
        assertEquals(new Vec2(1, 0), group.escapeLane(5, choose));
        assertEquals(new Vec2(2, 0), group.escapeLane(6, choose));
        // A null lane is not stored, so source 7 asks again and gets lane 3. That makes three real
        // choices in total.
        assertNull(group.escapeLane(7, () -> null));
        assertEquals(new Vec2(3, 0), group.escapeLane(7, choose));
        assertEquals(3, calls[0]);
    }
}
