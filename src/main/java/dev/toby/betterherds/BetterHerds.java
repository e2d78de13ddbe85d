/*
 * Sets up the herd mod on a Fabric server: it loads the JSON herd config, builds one shared
 * HerdManager, and hooks it into server start and stop, entity load and unload, and the end of
 * each level tick. It also registers a /betterherds command tree that only gamemasters can use.
 * The config file is read at startup, again at each server start, and on the reload command. Each
 * time, the file is parsed before the manager is touched, so a bad file leaves the earlier
 * settings in place. Other classes reach the manager through manager(), which returns null until
 * onInitialize has run. A HerdDebug instance shares the level tick with the manager and is cleared
 * with it when the server stops.
 */
package dev.toby.betterherds;

import com.mojang.brigadier.arguments.BoolArgumentType;

import dev.toby.betterherds.behavior.HerdBehavior;
import dev.toby.betterherds.behavior.HerdManager;
import dev.toby.betterherds.config.ConfigLoader;
import dev.toby.betterherds.config.HerdConfig;
import dev.toby.betterherds.debug.HerdDebug;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BetterHerds implements ModInitializer {
    public static final String MOD_ID = "betterherds";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Assigned once in onInitialize. Later config changes go through manager.reload rather than
     * replacing this instance, so the method references registered below stay valid.
     */
    private static HerdManager manager;

    private final HerdDebug debug = new HerdDebug();
    /**
     * Set once in onInitialize and reused by the server-start hook and the reload command, so
     * every load reads the same file.
     */
    private Path configPath;

    public static HerdManager manager() {
        return manager;
    }

    @Override
    public void onInitialize() {
        // Resolves to betterherds.json inside the loader's config directory.
        configPath = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".json");
        HerdConfig config;
        try {
            config = ConfigLoader.load(configPath);
            LOGGER.info("Better Herds config loaded from {}", configPath);
        } catch (IOException | RuntimeException ex) {
            // Fail closed and leave the file untouched; /betterherds reload can recover without a restart.
            config = new HerdConfig();
            // A disabled default config still lets a manager be built and every hook be
            // registered, so a later successful reload can switch the mod on.
            config.enabled = false;
            LOGGER.error("Cannot load {}. Better Herds is disabled until a valid /betterherds reload; "
                    + "the file was preserved.", configPath, ex);
        }
        manager = new HerdManager(config);

        // Re-reads the file at each server start so edits made between world loads take effect. If
        // this read fails, the manager keeps the config from startup or from the last good reload,
        // which may be the disabled fallback.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            try {
                manager.reload(ConfigLoader.load(configPath), server);
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Cannot reload herd settings at world start; keeping the last valid settings", ex);
            }
        });
        ServerEntityEvents.ENTITY_LOAD.register(manager::load);
        ServerEntityEvents.ENTITY_UNLOAD.register(manager::unload);
        // The manager ticks before the debug view in the same callback, so the debug view sees
        // this tick's updated herd state.
        ServerTickEvents.END_LEVEL_TICK.register(world -> {
            manager.tick(world);
            debug.tick(world, manager);
        });
        // Drops a player's debug state when they leave, so the debug view holds no entry for a
        // disconnected player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> debug.remove(handler.player));
        // Clears tracked animals and debug viewers so nothing carries over into a later server
        // start in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            manager.clear();
            debug.clear();
        });
        registerCommands();

        // Logs two different counts: the manager's registered entity types and the raw number of
        // species entries in the file.
        LOGGER.info("Better Herds initialized: {} registered herd-capable entity types "
                + "({} configured entries), enabled={}",
                manager.configuredTypes(), config.species.size(), config.enabled);
    }

    /**
     * The permission check sits on the root literal, so it gates every subcommand. A bare
     * /betterherds behaves the same as /betterherds status.
     */
    private void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                dispatcher.register(Commands.literal("betterherds")
                        .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(command -> status(command.getSource()))
                        .then(Commands.literal("status").executes(command -> status(command.getSource())))
                        .then(Commands.literal("reload").executes(command -> reload(command.getSource())))
                        .then(Commands.literal("debug")
                                .executes(command -> {
                                    // getPlayerOrException fails the command when the source is
                                    // not a player, for example the console, because debug state
                                    // is kept per player.
                                    ServerPlayer player = command.getSource().getPlayerOrException();
                                    // With no argument, this flips the player's current debug
                                    // state.
                                    return setDebug(command.getSource(), player, !debug.enabled(player, manager));
                                })
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(command -> setDebug(command.getSource(),
                                                command.getSource().getPlayerOrException(),
                                                BoolArgumentType.getBool(command, "enabled")))))
                        .then(Commands.literal("inspect")
                                .executes(command -> {
                                    // Returns null when the player is not looking at a herd
                                    // animal, which the check below turns into a failure message.
                                    HerdBehavior selected = debug.lookingAt(
                                            command.getSource().getPlayerOrException(), manager);
                                    if (selected == null) {
                                        command.getSource().sendFailure(Component.literal(
                                                "Look directly at a nearby herd animal, or specify an entity selector."));
                                        return 0;
                                    }
                                    // Passes the mob on to inspect, which looks up its behavior
                                    // again, so both inspect paths share the same checks.
                                    return inspect(command.getSource(), selected.mob);
                                })
                                .then(Commands.argument("animal", EntityArgument.entity())
                                        .executes(command -> inspect(command.getSource(),
                                                EntityArgument.getEntity(command, "animal")))))));
    }

    private int status(CommandSourceStack source) {
        // The false flag keeps this output to the caller only. Reload below passes true so that
        // other operators also see it.
        source.sendSuccess(() -> Component.literal(manager.status(source.getLevel())), false);
        return 1;
    }

    /**
     * Returns 1 on success and 0 when the file is rejected, following Brigadier's convention for a
     * command's result count.
     */
    private int reload(CommandSourceStack source) {
        try {
            HerdConfig updated = ConfigLoader.load(configPath);
            // The file is loaded before anything is replaced, so a failed load keeps the current settings.
            manager.reload(updated, source.getServer());
            LOGGER.info("Better Herds config reloaded: {} registered herd-capable entity types",
                    manager.configuredTypes());
            source.sendSuccess(() -> Component.literal("Better Herds reloaded; " + manager.configuredTypes()
                    + " configured types. Existing animals updated."), true);
            return 1;
        } catch (IOException | RuntimeException ex) {
            // Logs only the message without a stack trace, because a reload is usually rejected
            // over a mistake in the file.
            LOGGER.warn("Rejected herd config reload: {}", ex.getMessage());
            source.sendFailure(Component.literal("Reload rejected; previous settings kept. " + ex.getMessage()));
            return 0;
        }
    }

    private int setDebug(CommandSourceStack source, ServerPlayer player, boolean enabled) {
        debug.set(player, enabled);
        source.sendSuccess(() -> Component.literal("Herd debug " + (enabled ? "on" : "off")
                + (enabled ? ". Look at an animal to inspect it. Blue line: walking route; yellow: intended direction; green dot: selected animal." : ".")), false);
        return 1;
    }

    private int inspect(CommandSourceStack source, Entity entity) {
        // Any entity that is not a PathfinderMob, or that has no registered behavior, ends up with
        // a null herd here.
        HerdBehavior herd = entity instanceof PathfinderMob mob ? manager.behavior(mob) : null;
        if (herd == null) {
            source.sendFailure(Component.literal("That entity has no configured ground-herd behavior."));
            return 0;
        }
        String details = HerdDebug.describe(herd, true);
        source.sendSuccess(() -> Component.literal(details), false);
        return 1;
    }
}
