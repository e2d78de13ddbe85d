/*
 * Decides which settings options and which description text apply to each species, from the
 * registry id alone. Each method is static and compares exact id strings, so ids from other mods
 * reach only the general answers.
 */
package dev.toby.betterherds.config;

import java.util.Set;

/** Cheap classifier for the text and options shown for each species' settings. */
public final class SpeciesUiTraits {
    private SpeciesUiTraits() {}
    /**
     * Only the wolf id hides the herd panic option, and every other id shows it. A null id throws,
     * because equals is called on it.
     */
    public static boolean showsHerdPanic(String id) { return !id.equals("minecraft:wolf"); }
    public static boolean showsGrassSeeking(String id) {
        // The set is built on every call. Only sheep and the three equine ids show grass seeking.
        // A null id throws, because Set.of sets reject null lookups.
        return Set.of("minecraft:sheep", "minecraft:horse", "minecraft:donkey", "minecraft:mule").contains(id);
    }
    public static String description(String id) {
        // Some cases list several ids, so those ids share one text, and a null id throws in this
        // switch.
        return switch (id) {
            case "minecraft:camel" -> "Camels prefer open ground. Calm camels may sit; herd alarms get free camels upright to flee. Riders, leashes, dashing, temptation and breeding retain control.";
            case "minecraft:mooshroom" -> "Mooshrooms form their own herds and prefer mycelium. Milking, stew, shearing, temptation and breeding keep their vanilla behavior.";
            case "minecraft:wolf" -> "Free wild wolves can join a visible nearby packmate's hunt, including across subherds. Tamed wolves keep their owner controls. Sitting, following an owner and combat take priority.";
            case "minecraft:goat" -> "Goats herd during ordinary idle activity. Ramming, long jumps, temptation and breeding retain control. Babies can search for adults when normal following is unavailable.";
            case "minecraft:sheep" -> "Sheep can seek grassy areas and eat grass using their normal behavior. Herd settings do not change wool regrowth rules.";
            case "minecraft:horse", "minecraft:donkey", "minecraft:mule" -> "These animals share equine herds by default. Riding and leashes retain control. Grass seeking chooses terrain; it does not add a hunger system.";
            case "minecraft:llama" -> "Llama caravans and leashes retain control. These settings affect free herd movement.";
            case "minecraft:chicken" -> "Flock movement uses ground navigation. Temptation and breeding retain control; this does not add grazing or flying flock behavior.";
            case "minecraft:pig", "minecraft:cow" -> "These settings affect free herd movement. Temptation, breeding and leashes retain control.";
            // Any id not listed above, including modded animals, gets this general text about
            // ground navigation.
            default -> "Settings affect compatible ground navigation only. Species-specific behavior depends on the mod providing this animal; advanced settings remain in the JSON file.";
        };
    }
}
