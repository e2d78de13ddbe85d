/*
 * Checks WorkBudget's per-tick caps on evaluations, path requests and herd searches, and the
 * running totals its summary reports.
 */
package dev.toby.betterherds.behavior;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WorkBudgetTest {
    @Test
    void capsPerTickResetOnNewTickAndDeferralsAreSummed() {
        WorkBudget budget = new WorkBudget();
        // The second argument is the cap. The third evaluation in tick 5 is refused and counted as
        // deferred.
        assertTrue(budget.evaluation(5, 2));
        assertTrue(budget.evaluation(5, 2));
        assertFalse(budget.evaluation(5, 2));
        assertTrue(budget.path(5, 1));
        assertFalse(budget.path(5, 1));
        // A new tick number resets the per-tick counts, while the summary keeps totals across
        // ticks: 3 evaluations, 2 paths and one deferral of each.
        assertTrue(budget.evaluation(6, 2));
        assertTrue(budget.path(6, 1));
        assertEquals("evaluations=3, path requests=2, deferred evaluations=1, deferred paths=1", budget.summary());
    }

    @Test
    void oneSearchPerTickWithoutCountingRefusals() {
        WorkBudget budget = new WorkBudget();
        // Searches are limited to one per tick. Neither the grants nor the refusals appear in the
        // summary.
        assertTrue(budget.search(5));
        assertFalse(budget.search(5));
        assertTrue(budget.search(6));
        assertEquals("evaluations=0, path requests=0, deferred evaluations=0, deferred paths=0", budget.summary());
    }
}
