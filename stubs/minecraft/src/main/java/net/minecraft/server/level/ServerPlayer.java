// Stand-in for Minecraft's server-side player: name, operator rights, and what it receives, handed to the host as lines.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Receives each chat line, action-bar line, command failure and particle this player is sent. */
    public Consumer<String> output = line -> {};
    private final String name;
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public PermissionSet permissions() { return permission -> permissionLevel >= permission.level(); }

    public void sendSystemMessage(Component message, boolean overlay) {
        output.accept((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack((ServerLevel) level(), this, permissions(), line -> output.accept(line));
    }
}
