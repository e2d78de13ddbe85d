// Stand-in for Minecraft's tracked position of a brain target.
package net.minecraft.world.entity.ai.behavior;

public interface PositionTracker {}
