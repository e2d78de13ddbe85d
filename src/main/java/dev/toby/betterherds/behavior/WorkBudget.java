/*
 * Rations work per tick: counters reset whenever a new tick is seen, evaluations and paths are
 * capped by the caller's maximum, and searches are capped at one per tick.
 */
package dev.toby.betterherds.behavior;

public final class WorkBudget {
    private long tick = Long.MIN_VALUE; private int evaluations, paths, searches; private long totalEvaluations, totalPaths, deferredEvaluations, deferredPaths;
    private void advance(long now) { if (tick != now) { tick = now; evaluations = 0; paths = 0; searches = 0; } }
    /**
     * Refusals count only as deferred, while totals count granted work; summary reports both.
     */
    public boolean evaluation(long now, int maximum) { advance(now); if (evaluations >= maximum) { deferredEvaluations++; return false; } evaluations++; totalEvaluations++; return true; }
    public boolean path(long now, int maximum) { advance(now); if (paths >= maximum) { deferredPaths++; return false; } paths++; totalPaths++; return true; }
    public boolean search(long now) { advance(now); if (searches >= 1) return false; searches++; return true; }
    public String summary() { return "evaluations=" + totalEvaluations + ", path requests=" + totalPaths + ", deferred evaluations=" + deferredEvaluations + ", deferred paths=" + deferredPaths; }
}
