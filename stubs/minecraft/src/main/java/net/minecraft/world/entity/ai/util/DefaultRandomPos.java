// Stand-in for Minecraft's random position finder used by wandering and panicking goals.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {}

    /** A walkable spot up to horizontal blocks away and vertical blocks up or down, or null after ten misses. */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = mob.getRandom().nextInt(2 * horizontal + 1) - horizontal;
            int dz = mob.getRandom().nextInt(2 * horizontal + 1) - horizontal;
            for (int dy = -vertical; dy <= vertical; dy++) {
                BlockPos pos = mob.blockPosition().offset(dx, dy, dz);
                if (WalkNodeEvaluator.getPathTypeStatic(mob, pos) == PathType.WALKABLE) return Vec3.atBottomCenterOf(pos);
            }
        }
        return null;
    }
}
