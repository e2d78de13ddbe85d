// Stand-in for Minecraft's client: the one instance, its open world's server, a task queue and the current screen.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private IntegratedServer singleplayerServer;
    public Screen screen;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    /** The server of the open singleplayer world, or null when none is open. */
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public void setSingleplayerServer(IntegratedServer server) { singleplayerServer = server; }

    /** Queues a task for the client thread; the host runs the queue with runTasks(). */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void setScreen(Screen screen) { this.screen = screen; }

    public void setScreenAndShow(Screen screen) { setScreen(screen); }

    public Screen getScreen() { return screen; }
}
