/*
 * Loads, saves and checks the HerdConfig JSON file. load writes the defaults when the file is
 * missing and otherwise passes the text to parse. parse lets Gson fill the fields and then checks
 * them in a fixed order. Species entries are checked first, then every top-level double, then the
 * integer minimums, the rest range and targetDistance. The first failing check throws, so a
 * message reports one problem at a time.
 */
package dev.toby.betterherds.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import net.minecraft.resources.Identifier;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/** Reads and writes HerdConfig as JSON. Fields absent from the JSON keep their defaults. */
public final class ConfigLoader {
    /**
     * Pretty printing keeps the written file readable, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfigLoader() {}

    /** A missing file is written with the defaults, which are returned; an existing file is never rewritten here. */
    public static HerdConfig load(Path path) throws IOException {
        // The defaults are written before they are returned, so an IOException from save reaches
        // the caller and no config is returned.
        if (Files.notExists(path)) {
            HerdConfig defaults = new HerdConfig();
            save(path, defaults);
            return defaults;
        }
        // An existing file goes through parse, so load can also throw IllegalArgumentException.
        return parse(Files.readString(path));
    }

    public static void save(Path path, HerdConfig config) throws IOException {
        // toAbsolutePath gives a bare file name such as betterherds.json a parent directory, which
        // it would otherwise lack.
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.writeString(path, toJson(config));
    }

    public static String toJson(HerdConfig config) { return GSON.toJson(config); }

    /**
     * Refuses, with IllegalArgumentException, only values that would break the code: broken JSON,
     * null species, bad ids, non-finite numbers, negative delays, restMaxTicks below restMinTicks
     * and zero limits or divisors.
     */
    public static HerdConfig parse(String json) {
        HerdConfig config;
        try {
            // Gson builds HerdConfig with its no-argument constructor, so field initializers run
            // and fields missing from the JSON keep their defaults. For example, "{}" yields the
            // full default config.
            config = GSON.fromJson(json, HerdConfig.class);
        } catch (JsonParseException ex) {
            throw new IllegalArgumentException("Malformed JSON: " + ex.getMessage(), ex);
        }
        // gson returns null for an empty document or a bare null.
        if (config == null) throw new IllegalArgumentException("Malformed JSON: expected an object");
        // This catches an explicit "species": null, which replaces the default map.
        if (config.species == null) throw new IllegalArgumentException("species must not be null");
        // forEach stops at the first bad entry. The messages carry the id, and field names get the
        // "species id." prefix.
        config.species.forEach((id, settings) -> {
            try {
                Identifier.parse(id);
            } catch (IllegalArgumentException ex) {
                throw new IllegalArgumentException("species id '" + id + "' is invalid: " + ex.getMessage(), ex);
            }
            if (settings == null) throw new IllegalArgumentException("species " + id + " must not be null");
            requireFinite(settings, "species " + id + ".");
        });
        requireFinite(config, "");
        atLeast("intervalJitterTicks", config.intervalJitterTicks, 0);
        atLeast("reactionJitterTicks", config.reactionJitterTicks, 0);
        atLeast("reactionDelayTicks", config.reactionDelayTicks, 0);
        // Equal values are allowed and give a fixed pause. For example, restMinTicks 50 with the
        // default restMaxTicks 40 is refused with "(50)".
        if (config.restMaxTicks < config.restMinTicks) {
            throw new IllegalArgumentException("restMaxTicks must be at least restMinTicks (" + config.restMinTicks + ")");
        }
        atLeast("subherdSize", config.subherdSize, 1);
        atLeast("maxEvaluationsPerTick", config.maxEvaluationsPerTick, 1);
        atLeast("maxPathRequestsPerTick", config.maxPathRequestsPerTick, 1);
        atLeast("maxCandidates", config.maxCandidates, 1);
        atLeast("maxNeighbors", config.maxNeighbors, 1);
        atLeast("targetAttempts", config.targetAttempts, 1);
        atLeast("debugMaxAnimals", config.debugMaxAnimals, 1);
        // targetDistance is a double, so it is checked here instead of through the int-only
        // atLeast.
        if (config.targetDistance < 1) throw new IllegalArgumentException("targetDistance must be at least 1");
        return config;
    }

    private static void atLeast(String name, int value, int minimum) {
        if (value < minimum) throw new IllegalArgumentException(name + " must be at least " + minimum + ", was " + value);
    }

    /**
     * getFields returns only public fields. Of those, only primitive double fields are checked, so
     * NaN and both infinities are refused.
     */
    private static void requireFinite(Object target, String prefix) {
        for (Field field : target.getClass().getFields()) {
            try {
                if (field.getType() == double.class && !Double.isFinite(field.getDouble(target))) {
                    throw new IllegalArgumentException(prefix + field.getName() + " must be a finite number");
                }
            } catch (IllegalAccessException ex) {
                // getDouble declares a checked IllegalAccessException, so it is rethrown
                // unchecked.
                throw new IllegalStateException(ex);
            }
        }
    }
}
