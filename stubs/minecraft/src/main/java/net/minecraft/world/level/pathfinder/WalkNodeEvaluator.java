// Stand-in for Minecraft's walking path cell rules: room for the body, no fluid, and a sturdy floor.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * Only fluid, body room and floor decide here; Minecraft's evaluator also tells doors, fences and
 * hazards apart.
 */
public class WalkNodeEvaluator {
    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        Level level = mob.level();
        FluidState fluid = level.getFluidState(pos);
        if (fluid == FluidState.WATER) return PathType.WATER;
        if (fluid == FluidState.LAVA) return PathType.LAVA;
        AABB body = new AABB(pos.getX() + 0.01, pos.getY() + 0.01, pos.getZ() + 0.01, pos.getX() + 0.99,
                pos.getY() + Math.max(1.0, mob.getBbHeight()), pos.getZ() + 0.99);
        if (!level.noCollision(mob, body)) return PathType.BLOCKED;
        BlockPos floor = pos.below();
        return level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP) ? PathType.WALKABLE : PathType.OPEN;
    }
}
