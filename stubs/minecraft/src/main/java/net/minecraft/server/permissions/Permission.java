// Stand-in for Minecraft's permission: the operator level that holds it.
package net.minecraft.server.permissions;

public record Permission(int level) {}
