package dev.toby.betterherds.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The whole mod configuration, stored as config/betterherds.json. */
public final class HerdConfig {
    public boolean enabled = true;
    /** Default debug view for players who have not toggled it themselves. */
    public boolean debug = false;
    /**
     * Keyed by entity id, in page order. A file that lists species replaces this whole map, so ids
     * it leaves out are not herded.
     */
    public Map<String, SpeciesSettings> species = defaultSpecies();
    /** Each animal re-evaluates every updateIntervalTicks plus 0..intervalJitterTicks ticks. */
    public int updateIntervalTicks = 10, intervalJitterTicks = 5;
    public int maxEvaluationsPerTick = 24, maxPathRequestsPerTick = 6;
    public int maxCandidates = 32, maxNeighbors = 8;
    public double maxVerticalDifference = 4.0;
    public int subherdSize = 8;
    /** Roam and rest lengths each vary by up to groupTimingVariation (a fraction) per phase. */
    public int groupRoamTicks = 300, groupRestTicks = 600;
    public double groupTimingVariation = 0.25;
    public int individualTransitionTicks = 40;
    /** Relayed panic starts reactionDelayTicks plus 0..reactionJitterTicks ticks later. */
    public int reactionDelayTicks = 4, reactionJitterTicks = 6;
    public double crossSpeciesPanicRadius = 5.0;
    public int herdSearchRadius = 48, herdSearchIntervalTicks = 200;
    public double targetDistance = 10.0;
    public int targetAttempts = 6, groundSearchHeight = 3, maxDrop = 3;
    public boolean requireLineOfSight = true;
    public int herdDurationTicks = 100, repathIntervalTicks = 20, stuckTimeoutTicks = 40;
    /** A finished move is followed by a pause drawn from restMinTicks..restMaxTicks inclusive. */
    public int restMinTicks = 10, restMaxTicks = 40;
    public double debugRadius = 24.0;
    public int debugMaxAnimals = 16;

    private static Map<String, SpeciesSettings> defaultSpecies() {
        Map<String, SpeciesSettings> species = new LinkedHashMap<>();
        for (String name : List.of("cow", "sheep", "horse", "donkey", "mule", "chicken", "pig", "goat", "llama",
                "wolf", "camel", "mooshroom")) {
            SpeciesSettings settings = new SpeciesSettings();
            // Horse, donkey and mule share one group so they can herd together.
            settings.group = List.of("horse", "donkey", "mule").contains(name) ? "equine" : name;
            species.put("minecraft:" + name, settings);
        }
        return species;
    }
}
