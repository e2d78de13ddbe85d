/*
 * Defines the idle-travel presets and maps animal registry ids onto them. Each constant stores
 * three integers and two status texts, one for moving and one for pausing, and forId chooses a
 * constant by exact id, falling back to NONE.
 */
package dev.toby.betterherds.config;

/** Built-in movement presets for ordinary idle travel. */
public enum SpeciesHabit {
    NONE(12, 4, 0, "Moving with group", "Resting with group"),
    PASTURE(10, 3, 35, "Moving through pasture", "Loitering in pasture"),
    SHEEP(12, 4, 35, "Seeking pasture", "Pausing in pasture"),
    EQUINE(16, 4, 20, "Crossing open ground", "Pausing with herd"),
    CHICKEN(6, 2, 45, "Foraging with flock", "Foraging stop"),
    PIG(8, 3, 40, "Exploring soft ground", "Sniffing stop"),
    GOAT(10, 3, 25, "Exploring higher ground", "Pausing on high ground"),
    LLAMA(12, 3, 30, "Travelling upland", "Pausing with herd"),
    WOLF(16, 4, 15, "Patrolling with pack", "Pack pause"),
    CAMEL(12, 4, 35, "Travelling with group", "Resting with group"),
    MOOSHROOM(10, 3, 35, "Exploring mycelium", "Pausing with herd");

    /**
     * The three integers are stored exactly as given in each constant's argument list, for example
     * EQUINE has 16, 4 and 20.
     */
    public final int distance;
    public final int distanceStep;
    public final int pauseTicks;
    public final String moving;
    public final String pausing;
    SpeciesHabit(int distance, int distanceStep, int pauseTicks,
                 String moving, String pausing) { this.distance = distance; this.distanceStep = distanceStep; this.pauseTicks = pauseTicks; this.moving = moving; this.pausing = pausing; }
    /**
     * Match by each animal type's fixed Minecraft registry id.
     */
    public static SpeciesHabit forId(String id) {
        // A null id throws NullPointerException here, because Java's switch on a String rejects
        // null.
        switch (id) {
            case "minecraft:cow": return PASTURE;
            case "minecraft:sheep": return SHEEP;
            case "minecraft:horse":
            case "minecraft:donkey":
            // Horse, donkey and mule fall through to one case, so all three share the EQUINE
            // preset.
            case "minecraft:mule": return EQUINE;
            case "minecraft:chicken": return CHICKEN;
            case "minecraft:pig": return PIG;
            case "minecraft:goat": return GOAT;
            case "minecraft:llama": return LLAMA;
            case "minecraft:wolf": return WOLF;
            case "minecraft:camel": return CAMEL;
            case "minecraft:mooshroom": return MOOSHROOM;
            // Any unlisted id, including ids from other mods, gets NONE, whose third value is 0.
            default: return NONE;
        }
    }
}
