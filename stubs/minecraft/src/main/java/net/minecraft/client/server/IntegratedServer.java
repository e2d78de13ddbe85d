// Stand-in for Minecraft's singleplayer (integrated) server: the server of the open world.
package net.minecraft.client.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(long seed) { super(seed, Commands.CommandSelection.INTEGRATED); }
}
