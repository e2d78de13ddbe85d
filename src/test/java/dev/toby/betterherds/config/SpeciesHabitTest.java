package dev.toby.betterherds.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class SpeciesHabitTest {
    @Test
    void idsMapToPresetsAndUnknownGetsNone() {
        Map<String, SpeciesHabit> expected = Map.ofEntries(
                Map.entry("minecraft:cow", SpeciesHabit.PASTURE), Map.entry("minecraft:sheep", SpeciesHabit.SHEEP),
                Map.entry("minecraft:horse", SpeciesHabit.EQUINE), Map.entry("minecraft:donkey", SpeciesHabit.EQUINE),
                Map.entry("minecraft:mule", SpeciesHabit.EQUINE), Map.entry("minecraft:chicken", SpeciesHabit.CHICKEN),
                Map.entry("minecraft:pig", SpeciesHabit.PIG), Map.entry("minecraft:goat", SpeciesHabit.GOAT),
                Map.entry("minecraft:llama", SpeciesHabit.LLAMA), Map.entry("minecraft:wolf", SpeciesHabit.WOLF),
                Map.entry("minecraft:camel", SpeciesHabit.CAMEL), Map.entry("minecraft:mooshroom", SpeciesHabit.MOOSHROOM),
                Map.entry("othermod:cow", SpeciesHabit.NONE), Map.entry("minecraft:Cow", SpeciesHabit.NONE));
        expected.forEach((id, habit) -> assertEquals(habit, SpeciesHabit.forId(id), id));
        assertThrows(NullPointerException.class, () -> SpeciesHabit.forId(null));
        for (SpeciesHabit habit : SpeciesHabit.values()) {
            assertEquals(habit == SpeciesHabit.NONE, habit.pauseTicks == 0, habit.name());
        }
    }

    @Test
    void uiTraitsHidePanicForWolvesAndOfferGrassToSheepAndEquines() {
        List<String> grass = List.of("minecraft:sheep", "minecraft:horse", "minecraft:donkey", "minecraft:mule");
        for (String id : new String[] {"minecraft:cow", "minecraft:sheep", "minecraft:horse", "minecraft:donkey",
                "minecraft:mule", "minecraft:wolf", "minecraft:camel", "othermod:deer"}) {
            assertEquals(!id.equals("minecraft:wolf"), SpeciesUiTraits.showsHerdPanic(id), id);
            assertEquals(grass.contains(id), SpeciesUiTraits.showsGrassSeeking(id), id);
        }
    }

    @Test
    void uiDescriptionsShareTextsAndFallBackToDefault() {
        String horse = SpeciesUiTraits.description("minecraft:horse");
        assertEquals(horse, SpeciesUiTraits.description("minecraft:donkey"));
        assertEquals(horse, SpeciesUiTraits.description("minecraft:mule"));
        assertEquals(SpeciesUiTraits.description("minecraft:cow"), SpeciesUiTraits.description("minecraft:pig"));
        String fallback = SpeciesUiTraits.description("othermod:deer");
        assertEquals(fallback, SpeciesUiTraits.description("minecraft:Wolf"));
        assertEquals(10, Stream.of("minecraft:camel", "minecraft:mooshroom", "minecraft:wolf", "minecraft:goat",
                "minecraft:sheep", "minecraft:horse", "minecraft:llama", "minecraft:chicken", "minecraft:cow",
                "othermod:deer").map(SpeciesUiTraits::description).distinct().count());
        assertThrows(NullPointerException.class, () -> SpeciesUiTraits.description(null));
        assertThrows(NullPointerException.class, () -> SpeciesUiTraits.showsHerdPanic(null));
    }
}
