// Stand-in for Minecraft's command build context (registry access for argument types; none are needed here).
package net.minecraft.commands;

public interface CommandBuildContext {}
