// Stand-in for Minecraft's command source: a player or the server console, its level, rights and replies.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final PermissionSet permissions;
    private final Consumer<String> output;

    public CommandSourceStack(ServerLevel level, ServerPlayer player, PermissionSet permissions, Consumer<String> output) {
        this.level = level;
        this.player = player;
        this.permissions = permissions;
        this.output = output;
    }

    public PermissionSet permissions() { return permissions; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public Vec3 getPosition() { return player == null ? Vec3.ZERO : player.position(); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** A reply to the source; when broadcast, other operators see it too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        String text = message.get().getString();
        output.accept("[chat] " + text);
        if (!broadcastToAdmins) return;
        String name = player == null ? "Server" : player.getName().getString();
        // Other operators are told here without the sendCommandFeedback game rule being checked,
        // and in plain text, while the game checks that rule and shows the line in grey italics.
        for (ServerPlayer other : level.players()) {
            if (other != player && other.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                other.sendSystemMessage(Component.literal("[" + name + ": " + text + "]"), false);
            }
        }
    }

    public void sendFailure(Component message) { output.accept("[failure] " + message.getString()); }
}
