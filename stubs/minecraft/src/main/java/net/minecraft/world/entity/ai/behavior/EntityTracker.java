// Stand-in for Minecraft's brain target that follows an entity.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;

public record EntityTracker(Entity entity, boolean trackEyeHeight) implements PositionTracker {
    public Entity getEntity() { return entity; }
}
