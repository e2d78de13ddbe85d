/*
 * Checks that ConfigLoader turns a HerdConfig into JSON and back without loss, fills keys missing
 * from the text with HerdConfig's defaults, creates a missing config file when loading, and
 * refuses unusable input with an IllegalArgumentException whose message names the bad field or
 * key. Whole configs are compared through their toJson text.
 */
package dev.toby.betterherds.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoaderTest {
    @Test
    void roundTripKeepsValuesOrderAndDefaults() {
        HerdConfig config = new HerdConfig();
        config.subherdSize = 12;
        config.targetDistance = 7.5;
        config.species.get("minecraft:wolf").packHunting = false;
        // The changed values must survive one toJson then parse trip.
        HerdConfig copy = ConfigLoader.parse(ConfigLoader.toJson(config));
        assertEquals(12, copy.subherdSize);
        assertEquals(7.5, copy.targetDistance);
        assertFalse(copy.species.get("minecraft:wolf").packHunting);
        // The species map is compared as ordered key lists, so parse must rebuild it in the same
        // iteration order that toJson wrote.
        assertEquals(List.copyOf(config.species.keySet()), List.copyOf(copy.species.keySet()));
        // Entries that were not touched keep their values too, such as the mule's group.
        assertEquals("equine", copy.species.get("minecraft:mule").group);

        // Only one key is given, so every other field, species included, must come out equal to a
        // fresh HerdConfig; that is checked below by comparing JSON text.
        HerdConfig partial = ConfigLoader.parse("{\"subherdSize\": 5}");
        assertEquals(5, partial.subherdSize);
        HerdConfig defaults = new HerdConfig();
        defaults.subherdSize = 5;
        assertEquals(ConfigLoader.toJson(defaults), ConfigLoader.toJson(partial));
    }

    @Test
    void loadWritesMissingFileWithDefaults(@TempDir Path dir) throws Exception {
        // The config subfolder does not exist yet, so load must create it before it writes the
        // file.
        Path path = dir.resolve("config/betterherds.json");
        HerdConfig loaded = ConfigLoader.load(path);
        assertTrue(Files.exists(path));
        assertEquals(ConfigLoader.toJson(new HerdConfig()), ConfigLoader.toJson(loaded));
        // Loading the file just written and serializing it again must reproduce the file's text
        // exactly.
        assertEquals(Files.readString(path), ConfigLoader.toJson(ConfigLoader.load(path)));
    }

    @Test
    void refusesValuesTheCodeCannotUse() {
        // Cut-off JSON gives a message that contains the parse-error prefix.
        refuses("{\"subherdSize\": ", "Malformed JSON: ");
        // A null species map, or a null entry in it, is refused, and the message names the map or
        // the id.
        refuses("{\"species\": null}", "species");
        refuses("{\"species\": {\"minecraft:cow\": null}}", "minecraft:cow");
        // Ids with upper-case letters are refused.
        refuses("{\"species\": {\"Minecraft:Cow\": {}}}", "Minecraft:Cow");
        // Negative jitter and delay tick counts are refused.
        refuses("{\"intervalJitterTicks\": -1}", "intervalJitterTicks");
        refuses("{\"reactionJitterTicks\": -1}", "reactionJitterTicks");
        refuses("{\"reactionDelayTicks\": -1}", "reactionDelayTicks");
        // A rest range whose maximum is below its minimum is refused.
        refuses("{\"restMinTicks\": 20, \"restMaxTicks\": 19}", "restMaxTicks");
        // The message must name the field, so NaN and Infinity tokens get past JSON parsing and
        // are refused as non-finite numbers.
        refuses("{\"groupTimingVariation\": NaN}", "groupTimingVariation");
        refuses("{\"species\": {\"minecraft:cow\": {\"neighborRadius\": Infinity}}}", "neighborRadius");
        // Zero is refused for each of these counts and for targetDistance.
        for (String field : List.of("subherdSize", "maxEvaluationsPerTick", "maxPathRequestsPerTick", "maxCandidates",
                "maxNeighbors", "targetAttempts", "debugMaxAnimals", "targetDistance")) {
            refuses("{\"" + field + "\": 0}", field);
        }
    }

    /**
     * Asserts that parse throws IllegalArgumentException and that its message contains the given
     * name; the JSON text labels a failed assertion.
     */
    private static void refuses(String json, String named) {
        String message = assertThrows(IllegalArgumentException.class, () -> ConfigLoader.parse(json), json).getMessage();
        assertTrue(message.contains(named), message);
    }
}
