// Stand-in for Minecraft's server: one flat overworld, players, a task queue and a tick loop, firing
// Fabric API's lifecycle and connection events at the game's moments.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<ServerLevel> levels = new ArrayList<>();
    private final Commands commands;
    private final long seed;

    protected MinecraftServer(long seed, Commands.CommandSelection selection) {
        this.seed = seed;
        commands = new Commands(selection, new CommandBuildContext() {});
    }

    /** Fires SERVER_STARTING, then creates the world. */
    public void start() {
        // SERVER_STARTED never fires in this stub, while Fabric API fires it once the worlds are
        // loaded.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        levels.add(new ServerLevel(this, seed));
    }

    public ServerLevel overworld() { return levels.get(0); }
    public List<ServerLevel> getAllLevels() { return levels; }
    public Commands getCommands() { return commands; }

    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void tickServer() {
        runAllTasks();
        for (ServerLevel level : levels) level.tick();
    }

    public ServerPlayer placeNewPlayer(String name, int permissionLevel, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(overworld(), name, permissionLevel);
        player.setPos(x, y, z);
        overworld().addFreshEntity(player);
        return player;
    }

    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        player.discard();
    }

    /** Disconnects the players, unloads the worlds, then fires SERVER_STOPPED. */
    public void stopServer() {
        // No SERVER_STOPPING event fires before this shutdown, unlike Fabric API, where it comes
        // first.
        runAllTasks();
        for (ServerLevel level : levels) level.players().forEach(this::disconnect);
        for (ServerLevel level : levels) level.close();
        levels.clear();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
