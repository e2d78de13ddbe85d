// Stand-in for Minecraft's path cell types.
package net.minecraft.world.level.pathfinder;

public enum PathType { BLOCKED, OPEN, WALKABLE, WALKABLE_DOOR, WATER, LAVA }
