/*
 * Picks a reachable ground destination for a mob in the direction of a steering vector, and checks
 * that single cells and whole paths are walkable. find tries up to targetAttempts points fanned
 * around the steering direction. It moves each point up or down to a safe ground cell using
 * groundNear and safeGround, then takes a slot from the manager's per-level path budget before
 * asking vanilla navigation for a path, which safePath must accept. An unloaded area, a spent
 * budget or no accepted path makes it return null. A spent budget also runs the caller's deferred
 * callback.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.config.HerdConfig;
import dev.toby.betterherds.math.Vec2;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Chooses and validates local ground destinations using vanilla path types. */
public final class GroundTargetFinder {
    /**
     * Passed to createPath, and also caps an accepted path at 48 nodes.
     */
    private static final int SEARCH_RANGE = 16;
    /**
     * Padding around the search range for the loaded-chunk check.
     */
    private static final int CHUNK_CACHE_PADDING = 8;

    private GroundTargetFinder() {
    }

    public record Target(Path path, BlockPos position) {
    }

    /**
     * Overload for callers that need no notice when the path budget runs out.
     */
    public static Target find(PathfinderMob mob, Vec2 steering, HerdManager manager) {
        return find(mob, steering, manager, () -> {
        });
    }

    public static Target find(PathfinderMob mob, Vec2 steering, HerdManager manager, Runnable deferred) {
        HerdConfig config = manager.config();
        ServerLevel world = (ServerLevel) mob.level();
        BlockPos center = mob.blockPosition();
        // With these values the radius is 24, so the loaded-area check covers a 49-block cube
        // centred on the mob.
        int chunkRadius = SEARCH_RANGE + CHUNK_CACHE_PADDING;
        // Only search where the surrounding chunks are already loaded.
        if (!world.hasChunksAt(center.offset(-chunkRadius, -chunkRadius, -chunkRadius),
                center.offset(chunkRadius, chunkRadius, chunkRadius))) {
            return null;
        }
        // Steering strength, capped at 1, scales the reach, with a floor of 1 block. With
        // targetDistance 10: a length of 0.4 gives 4, a length of 3 gives 10, and a length of 0.05
        // gives 1.
        double distance = Math.max(1.0, config.targetDistance * Math.min(1.0, steering.length()));
        Vec2 primary = steering.normalized();
        for (int attempt = 0; attempt < config.targetAttempts; attempt++) {
            // Alternate left and right at growing angles, shortening the reach each attempt.
            double rotation = attempt == 0 ? 0.0 : ((attempt & 1) == 1 ? 1 : -1) * ((attempt + 1) / 2) * 0.35;
            // Each attempt reaches 7% less far: attempt 3 reaches 0.79 of the distance.
            double scale = distance * (1.0 - attempt * 0.07);
            Vec2 direction = primary.rotate(rotation).scale(scale);
            // Small random jitter around the intended target.
            double laneOffset = (mob.getRandom().nextDouble() - 0.5) * 0.45;
            int x = (int) Math.floor(mob.getX() + direction.x() + laneOffset);
            int z = (int) Math.floor(mob.getZ() + direction.z() - laneOffset);
            BlockPos target = groundNear(mob, x, center.getY(), z, config.groundSearchHeight);
            // Block coordinates are integers, so a squared distance below 1 means the candidate is
            // the mob's own block.
            if (target == null || target.distSqr(center) < 1.0) {
                continue;
            }
            // The budget is only drawn on once a candidate cell passes the ground checks, so
            // failed ground checks spend no budget. A refusal ends the whole search rather than
            // just skipping this attempt.
            if (!manager.budget(world).path(world.getGameTime(), manager.pathLimit(mob, world))) {
                deferred.run();
                return null;
            }
            Path path = mob.getNavigation().createPath(target, 0, SEARCH_RANGE);
            if (safePath(mob, path, config.maxDrop)) {
                return new Target(path, target);
            }
        }
        return null;
    }

    private static BlockPos groundNear(PathfinderMob mob, int x, int expectedY, int z, int range) {
        // Scans offsets 0, +1, -1, +2, -2 and so on up to ±range, giving 2·range+1 cells. The
        // nearest height is checked first, trying upward before downward at each distance.
        for (int step = 0; step <= range * 2; step++) {
            int offset = step == 0 ? 0 : ((step & 1) == 1 ? 1 : -1) * ((step + 1) / 2);
            BlockPos candidate = new BlockPos(x, expectedY + offset, z);
            if (safeGround(mob, candidate, true)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * groundNear passes true. safePath passes false for every node and checks the full box only at
     * the final node.
     */
    public static boolean safeGround(PathfinderMob mob, BlockPos pos, boolean requireCollisionFit) {
        ServerLevel world = (ServerLevel) mob.level();
        if (!world.hasChunkAt(pos) || !world.getWorldBorder().isWithinBounds(pos)
                || !world.getFluidState(pos).isEmpty()) {
            return false;
        }
        // Only plain walkable cells over a sturdy floor, with no fluid at the feet or below.
        if (!world.getFluidState(pos.below()).isEmpty()) {
            return false;
        }
        PathType type = WalkNodeEvaluator.getPathTypeStatic(mob, pos);
        if (type != PathType.WALKABLE && type != PathType.WALKABLE_DOOR) {
            return false;
        }
        if (!world.getBlockState(pos.below()).isFaceSturdy(world, pos.below(), Direction.UP)) {
            return false;
        }
        if (requireCollisionFit) {
            // Check the footprint at the candidate foot position, not the current AABB.
            AABB candidateBox = mob.getBoundingBox().move(
                    pos.getX() + 0.5 - mob.getX(), pos.getY() - mob.getY(), pos.getZ() + 0.5 - mob.getZ());
            // Shrinking the box by 0.01 keeps faces that only touch neighbouring blocks from
            // counting as collisions.
            if (!world.noCollision(mob, candidateBox.deflate(1.0E-2))) {
                return false;
            }
        }
        return true;
    }

    public static boolean safePath(PathfinderMob mob, Path path, int maxDrop) {
        // Rejects a missing path, an unreachable one, one with fewer than 2 nodes, and one with
        // more than 48 nodes.
        if (path == null || !path.canReach() || path.getNodeCount() < 2
                || path.getNodeCount() > SEARCH_RANGE * 3) {
            return false;
        }
        // Reject detours longer than four times the direct distance plus eight nodes.
        double direct = Math.sqrt(mob.blockPosition().distSqr(path.getTarget()));
        // For example, a direct distance of 5 allows at most 28 nodes.
        if (path.getNodeCount() > direct * 4.0 + 8.0) {
            return false;
        }
        // Starting from the mob's own block height means the first node's drop is measured from
        // where the mob stands.
        int previousY = mob.getBlockY();
        for (int i = 0; i < path.getNodeCount(); i++) {
            Node node = path.getNode(i);
            // Only downward steps are limited. With maxDrop 3, a step from y 70 to 66 is rejected,
            // while any climb passes this test.
            if (previousY - node.y > maxDrop || !safeGround(mob, node.asBlockPos(), false)) {
                return false;
            }
            // Check the entity's full bounding box at the final node.
            if (i == path.getNodeCount() - 1) {
                Vec3 finalEntityPos = path.getEntityPosAtNode(mob, i);
                AABB finalBox = mob.getBoundingBox().move(finalEntityPos.subtract(mob.position()));
                if (!mob.level().noCollision(mob, finalBox.deflate(1.0E-2))) {
                    return false;
                }
            }
            previousY = node.y;
        }
        return true;
    }
}
