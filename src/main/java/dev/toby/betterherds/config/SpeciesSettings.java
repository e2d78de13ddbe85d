/*
 * Holds the mutable per-species options as plain public fields with defaults. Other code reads and
 * writes the fields directly, and there are no accessors or validation.
 */
package dev.toby.betterherds.config;

/** Settings for one species. */
public final class SpeciesSettings {
    /**
     * Every flag on this line and the next defaults to true.
     */
    public boolean enabled = true, speciesHabits = true, playerHerding = true, predatorAwareness = true;
    public boolean gateQueueing = true, rainShelter = true, expressiveRest = true;
    /** Compatible entities with the same group value can share one herd. */
    public String group = "herd";
    public double neighborRadius = 10.0, separationRadius = 2.5;
    public double cohesionWeight = 0.6, separationWeight = 1.2, alignmentWeight = 0.4, movementSpeed = 0.9;
    public double speedVariation = 0.12;
    public double steeringStrength = 0.85;
    public double directionSmoothing = 0.45;
    public double wanderWeight = 0.18;
    public double movingAlignmentBoost = 0.25;
    public double travelWeight = 1.2;
    public int travelDurationTicks = 400;
    /**
     * Unlike most flags, grass seeking starts off.
     */
    public boolean seekGrass = false;
    public boolean panicEnabled = true, crossSpeciesPanic = true, packHunting = true;
    public double panicSpeedMultiplier = 1.45;
    public double panicCohesionMultiplier = 0.35, panicAlignmentMultiplier = 2.0, panicFleeWeight = 3.0;
    public int panicDurationTicks = 160;
    public int goalPriority = -1;
}
