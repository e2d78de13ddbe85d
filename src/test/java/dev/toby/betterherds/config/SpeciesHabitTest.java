/*
 * Checks how a namespaced entity id picks a SpeciesHabit preset and the UI traits and description
 * text that SpeciesUiTraits gives it. Unknown ids fall back to NONE or to one shared default text,
 * and a null id throws NullPointerException in both classes.
 */
package dev.toby.betterherds.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class SpeciesHabitTest {
    /**
     * Horse, donkey and mule share one preset and one description.
     */
    private static final List<String> EQUINES = List.of("minecraft:horse", "minecraft:donkey", "minecraft:mule");

    @Test
    void idsMapToPresetsAndUnknownGetsNone() {
        // Each of these eight presets is found under minecraft: followed by its lower-case enum
        // name; Locale.ROOT keeps the lower-casing independent of the JVM's default locale.
        for (SpeciesHabit habit : List.of(SpeciesHabit.SHEEP, SpeciesHabit.CHICKEN, SpeciesHabit.PIG, SpeciesHabit.GOAT,
                SpeciesHabit.LLAMA, SpeciesHabit.WOLF, SpeciesHabit.CAMEL, SpeciesHabit.MOOSHROOM)) {
            assertEquals(habit, SpeciesHabit.forId("minecraft:" + habit.name().toLowerCase(Locale.ROOT)));
        }
        // The cow has no constant of its own and maps to PASTURE.
        assertEquals(SpeciesHabit.PASTURE, SpeciesHabit.forId("minecraft:cow"));
        EQUINES.forEach(id -> assertEquals(SpeciesHabit.EQUINE, SpeciesHabit.forId(id), id));
        assertEquals(SpeciesHabit.NONE, SpeciesHabit.forId("othermod:cow"));
        assertThrows(NullPointerException.class, () -> SpeciesHabit.forId(null));
        // pauseTicks is zero exactly for NONE, so every other preset has a nonzero pause.
        for (SpeciesHabit habit : SpeciesHabit.values()) {
            assertEquals(habit == SpeciesHabit.NONE, habit.pauseTicks == 0, habit.name());
        }
    }

    @Test
    void uiTraitsPerSpecies() {
        for (String id : List.of("minecraft:cow", "minecraft:sheep", "minecraft:horse", "minecraft:donkey",
                "minecraft:mule", "minecraft:wolf", "othermod:deer")) {
            // Herd panic shows for every listed id except the wolf, the unknown mod's id included;
            // grass seeking shows only for the sheep and the equines.
            assertEquals(!id.equals("minecraft:wolf"), SpeciesUiTraits.showsHerdPanic(id), id);
            assertEquals(id.equals("minecraft:sheep") || EQUINES.contains(id), SpeciesUiTraits.showsGrassSeeking(id), id);
        }
        EQUINES.forEach(id -> assertEquals(SpeciesUiTraits.description("minecraft:horse"), SpeciesUiTraits.description(id)));
        assertEquals(SpeciesUiTraits.description("minecraft:cow"), SpeciesUiTraits.description("minecraft:pig"));
        // A vanilla id in the wrong case gets the same text as an unknown mod's id.
        assertEquals(SpeciesUiTraits.description("othermod:deer"), SpeciesUiTraits.description("minecraft:Wolf"));
        // Every other species has its own text, and none of them is the default one.
        assertEquals(10, List.of("minecraft:camel", "minecraft:mooshroom", "minecraft:wolf", "minecraft:goat",
                "minecraft:sheep", "minecraft:horse", "minecraft:llama", "minecraft:chicken", "minecraft:cow",
                "othermod:deer").stream().map(SpeciesUiTraits::description).distinct().count());
        // A null id throws instead of getting the default text.
        assertThrows(NullPointerException.class, () -> SpeciesUiTraits.description(null));
    }
}
