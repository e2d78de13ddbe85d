// Stand-in for Minecraft's brain walk target.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public record WalkTarget(PositionTracker target, float speedModifier, int closeEnoughDist) {
    public PositionTracker getTarget() { return target; }
}
