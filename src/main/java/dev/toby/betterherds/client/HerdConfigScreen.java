/*
 * Builds a Cloth Config settings screen that edits a draft HerdConfig read from betterherds.json
 * in the config directory. Every entry shows a draft value, takes its reset value from a fresh
 * HerdConfig, and writes edits back into the draft through its save consumer. On save, the draft
 * is round-tripped through JSON, written to the file and, when a local world is running, handed to
 * the manager on the server thread. Read or save failures are shown on a notice screen that
 * returns to the parent screen.
 */
package dev.toby.betterherds.client;

import dev.toby.betterherds.BetterHerds;
import dev.toby.betterherds.config.ConfigLoader;
import dev.toby.betterherds.config.HerdConfig;
import dev.toby.betterherds.config.SpeciesHabit;
import dev.toby.betterherds.config.SpeciesSettings;
import dev.toby.betterherds.config.SpeciesUiTraits;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class HerdConfigScreen {
    static Screen create(Screen parent) {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("betterherds.json");
        HerdConfig draft;
        try {
            // Loading comes before any screen is built, so a file that fails to parse produces
            // only the notice below and is never overwritten by this editor.
            draft = ConfigLoader.load(path);
        } catch (Exception loadException) {
            return new HerdNoticeScreen(parent, "Cannot read config/betterherds.json: "
                + loadException.getMessage() + ". The file has been preserved; repair it before editing here.");
        }
        // A fresh HerdConfig is used only to supply reset values; it is never saved.
        HerdConfig defaults = new HerdConfig();

        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.literal("Better Herds settings"));
        // The same entry builder is passed to every helper so all entries belong to this builder's
        // screen.
        ConfigEntryBuilder entries = builder.entryBuilder();

        ConfigCategory general = builder.getOrCreateCategory(Component.literal("Herd behavior"));
        general.addEntry(entries.startTextDescription(Component.literal(
            "Saved settings apply to your local worlds immediately. Multiplayer servers control their own settings. "
                + "Advanced settings and custom species lists remain in config/betterherds.json."
        )).build());
        bool(entries, general, "Enable Better Herds", draft.enabled, defaults.enabled, value -> draft.enabled = value);
        number(entries, general, "Nearby herd startle distance (blocks)", draft.crossSpeciesPanicRadius,
            defaults.crossSpeciesPanicRadius, 1, 8, value -> draft.crossSpeciesPanicRadius = value);
        integer(entries, general, "Animals per subherd", draft.subherdSize, defaults.subherdSize, 3, 24,
            value -> draft.subherdSize = value);
        // Tick fields are shown in seconds: ticks are divided by 20 for display, and entered
        // seconds are multiplied by 20 and rounded back. For example, 12.5 s stores 250 ticks, and
        // the 4–30 s range covers 80–600 ticks.
        number(entries, general, "Base roaming time (seconds)", draft.groupRoamTicks / 20.0,
            defaults.groupRoamTicks / 20.0, 4, 30, value -> draft.groupRoamTicks = (int) Math.round(value * 20.0));
        number(entries, general, "Base resting time (seconds)", draft.groupRestTicks / 20.0,
            defaults.groupRestTicks / 20.0, 10, 120, value -> draft.groupRestTicks = (int) Math.round(value * 20.0));
        // Fractions are shown as percentages: a stored 0.25 displays as 25, and entering 25 stores
        // 0.25, so the field range 0–50 covers 0.0–0.5.
        number(entries, general, "Timing variation (%)", draft.groupTimingVariation * 100.0,
            defaults.groupTimingVariation * 100.0, 0, 50, value -> draft.groupTimingVariation = value / 100.0);
        number(entries, general, "Individual timing spread (seconds)", draft.individualTransitionTicks / 20.0,
            defaults.individualTransitionTicks / 20.0, 0, 5,
            value -> draft.individualTransitionTicks = (int) Math.round(value * 20.0));
        number(entries, general, "Panic reaction delay (seconds)", draft.reactionDelayTicks / 20.0,
            defaults.reactionDelayTicks / 20.0, 0, 10, value -> draft.reactionDelayTicks = (int) Math.round(value * 20.0));
        number(entries, general, "Extra panic delay variation (seconds)", draft.reactionJitterTicks / 20.0,
            defaults.reactionJitterTicks / 20.0, 0, 10, value -> draft.reactionJitterTicks = (int) Math.round(value * 20.0));

        ConfigCategory search = builder.getOrCreateCategory(Component.literal("Finding a herd"));
        search.addEntry(entries.startTextDescription(Component.literal(
            "Stragglers look for compatible animals in chunks already loaded by the game. The mod does not force "
                + "additional chunks to load. This is an explanation, not a report of how many chunks are currently loaded. Full "
                + "groups can attract nearby companions without exceeding their membership limit. Fences, terrain and "
                + "other animal behaviors may prevent a reunion."
        )).build());
        // The 16–96 block range spans one to six chunks.
        integer(entries, search, "Search radius (blocks; 16 = 1 chunk)", draft.herdSearchRadius,
            defaults.herdSearchRadius, 16, 96, value -> draft.herdSearchRadius = value);
        number(entries, search, "Time between searches (seconds)", draft.herdSearchIntervalTicks / 20.0,
            defaults.herdSearchIntervalTicks / 20.0, 2, 30,
            value -> draft.herdSearchIntervalTicks = (int) Math.round(value * 20.0));

        // Iterate the configuration, not the whole registry; every supported species
        // receives its own page, including disabled entries and custom configuration keys.
        draft.species.forEach((id, settings) -> {
            // Registered entity types get their translated name as the page title, while keys
            // absent from the registry use the raw id string.
            Identifier type = Identifier.parse(id);
            ConfigCategory speciesCategory = builder.getOrCreateCategory(
                BuiltInRegistries.ENTITY_TYPE.containsKey(type)
                    ? BuiltInRegistries.ENTITY_TYPE.getValue(type).getDescription()
                    : Component.literal(id)
            );
            speciesCategory.addEntry(entries.startTextDescription(Component.literal(SpeciesUiTraits.description(id))).build());
            // Ids without a built-in default fall back to a fresh SpeciesSettings, so their reset
            // values come from that class's field initialisers.
            SpeciesSettings base = defaults.species.getOrDefault(id, new SpeciesSettings());
            bool(entries, speciesCategory, "Enable herding", settings.enabled, base.enabled,
                value -> settings.enabled = value);
            // Wolves get the pack-hunt toggle, and every other id gets the player-spacing toggle
            // below, so each page shows exactly one of the two.
            if (id.equals("minecraft:wolf")) {
                bool(entries, speciesCategory, "Join nearby pack hunts", settings.packHunting, base.packHunting,
                    value -> settings.packHunting = value);
            }
            if (!id.equals("minecraft:wolf")) {
                bool(entries, speciesCategory, "Give space to approaching players", settings.playerHerding,
                    base.playerHerding, value -> settings.playerHerding = value);
            }
            // Only sheep and chickens show the predator toggle.
            if (id.equals("minecraft:sheep") || id.equals("minecraft:chicken")) {
                bool(entries, speciesCategory, "Avoid nearby predators", settings.predatorAwareness,
                    base.predatorAwareness, value -> settings.predatorAwareness = value);
            }
            bool(entries, speciesCategory, "Queue at narrow passages", settings.gateQueueing,
                base.gateQueueing, value -> settings.gateQueueing = value);
            bool(entries, speciesCategory, "Seek shelter from rain", settings.rainShelter,
                base.rainShelter, value -> settings.rainShelter = value);
            bool(entries, speciesCategory, "Adjust personal space while resting",
                settings.expressiveRest, base.expressiveRest,
                value -> settings.expressiveRest = value);
            // The habit toggle and its description appear only for ids whose SpeciesHabit is not
            // NONE, and the description shows that habit's moving value.
            if (SpeciesHabit.forId(id) != SpeciesHabit.NONE) {
                bool(entries, speciesCategory, "Species habits", settings.speciesHabits,
                    base.speciesHabits, value -> settings.speciesHabits = value);
                speciesCategory.addEntry(entries.startTextDescription(Component.literal(
                    "Destination preference: " + SpeciesHabit.forId(id).moving
                        + ". Adds brief individual stops; does not add eating, drops or new animations."
                )).build());
            }
            // The upper bound is this species' neighborRadius at build time, and the reset value
            // is clamped to it. For example, a default of 1.5 with neighborRadius 1.0 gives a
            // reset of 1.0 and a range of 0.5–1.0.
            number(entries, speciesCategory, "Personal space (blocks)", settings.separationRadius,
                Math.min(base.separationRadius, settings.neighborRadius), 0.5, settings.neighborRadius,
                value -> settings.separationRadius = value);
            number(entries, speciesCategory, "Movement speed multiplier", settings.movementSpeed,
                base.movementSpeed, 0.1, 2.0, value -> settings.movementSpeed = value);
            // The 0–40 percent field stores 0.0–0.4.
            number(entries, speciesCategory, "Individual speed variation (%)", settings.speedVariation * 100.0,
                base.speedVariation * 100.0, 0, 40, value -> settings.speedVariation = value / 100.0);
            number(entries, speciesCategory, "Pull toward companions", settings.cohesionWeight,
                base.cohesionWeight, 0.0, 5.0, value -> settings.cohesionWeight = value);
            number(entries, speciesCategory, "Personal space strength", settings.separationWeight,
                base.separationWeight, 0.0, 5.0, value -> settings.separationWeight = value);
            number(entries, speciesCategory, "Shared travel strength", settings.travelWeight,
                base.travelWeight, 0.0, 3.0, value -> settings.travelWeight = value);
            // Grass seeking appears only where SpeciesUiTraits allows it for the id.
            if (SpeciesUiTraits.showsGrassSeeking(id)) {
                bool(entries, speciesCategory, "Seek grassy areas", settings.seekGrass,
                    base.seekGrass, value -> settings.seekGrass = value);
            }
            // The three panic entries appear together or not at all, depending on this one check.
            if (SpeciesUiTraits.showsHerdPanic(id)) {
                bool(entries, speciesCategory, "React to herd panic", settings.panicEnabled,
                    base.panicEnabled, value -> settings.panicEnabled = value);
                bool(entries, speciesCategory, "Startle at nearby fleeing species", settings.crossSpeciesPanic,
                    base.crossSpeciesPanic, value -> settings.crossSpeciesPanic = value);
                number(entries, speciesCategory, "Panic speed multiplier",
                    settings.panicSpeedMultiplier, base.panicSpeedMultiplier, 1.0, 2.5,
                    value -> settings.panicSpeedMultiplier = value);
            }
        });

        // Runs on save, after the entries' consumers have written into draft, so draft holds the
        // edited values.
        builder.setSavingRunnable(() -> {
            try {
                // Serialising and re-parsing puts the edited values through the same parsing path
                // as a file load; if parsing throws, nothing is written and the catch below
                // reports it.
                HerdConfig validated = ConfigLoader.parse(ConfigLoader.toJson(draft));
                ConfigLoader.save(path, validated);
                // Only a local world has an integrated server. In multiplayer or on the title
                // screen this is null, and only the file changes.
                IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
                if (server != null) {
                    // The reload is queued with execute so the manager swaps configuration on the
                    // server thread rather than the client thread.
                    server.execute(() -> BetterHerds.manager().reload(validated, server));
                }
            } catch (Exception saveException) {
                // Failures from parsing, writing or scheduling are logged with the stack trace
                // before the user sees the message.
                BetterHerds.LOGGER.error("Could not save Better Herds settings", saveException);
                // The notice is queued onto the client thread and returns to the original parent,
                // not to this config screen.
                Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreenAndShow(new HerdNoticeScreen(
                    parent, "Settings were not saved: " + saveException.getMessage()
                )));
            }
        });
        return builder.build();
    }

    /**
     * Adds an integer field showing the current value, with a reset to def and edits limited to
     * minimum through maximum; save receives the value only when the screen saves.
     */
    private static void integer(ConfigEntryBuilder entries, ConfigCategory category, String name, int value,
                                int def, int minimum, int maximum, IntConsumer save) {
        category.addEntry(entries.startIntField(Component.literal(name), value)
            .setDefaultValue(def).setMin(minimum).setMax(maximum).setSaveConsumer(save::accept).build());
    }

    /**
     * Same as integer for decimal fields; callers convert display units such as seconds or percent
     * inside save.
     */
    private static void number(ConfigEntryBuilder entries, ConfigCategory category, String name, double value,
                               double def, double minimum, double maximum, DoubleConsumer save) {
        category.addEntry(entries.startDoubleField(Component.literal(name), value)
            .setDefaultValue(def).setMin(minimum).setMax(maximum).setSaveConsumer(save::accept).build());
    }

    /**
     * Boolean toggles take a boxed Consumer directly because setSaveConsumer receives a Boolean;
     * the lambdas assigning primitive fields unbox it.
     */
    private static void bool(ConfigEntryBuilder entries, ConfigCategory category, String name, boolean value,
                             boolean def, Consumer<Boolean> save) {
        category.addEntry(entries.startBooleanToggle(Component.literal(name), value)
            .setDefaultValue(def).setSaveConsumer(save).build());
    }
}
