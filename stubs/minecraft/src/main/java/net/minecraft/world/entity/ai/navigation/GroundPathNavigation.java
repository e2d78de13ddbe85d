// Stand-in for Minecraft's ground navigation: a bounded breadth-first search over walkable cells
// (steps up one block, drops up to three), and a tick that walks the mob along its path at its speed.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation {
    private static final int MAX_VISITED = 4096;
    private final Mob mob;
    private final Level level;
    private Path path;
    private double speedModifier;

    public GroundPathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Searches up to range blocks from the mob; the path ends within accuracy blocks of the target, or at the
     * searched cell nearest to it when the target cannot be reached.
     */
    public Path createPath(BlockPos target, int accuracy, int range) {
        BlockPos start = mob.blockPosition();
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        cameFrom.put(start, start);
        open.add(start);
        BlockPos best = start;
        while (!open.isEmpty() && cameFrom.size() < MAX_VISITED) {
            BlockPos cell = open.poll();
            if (distance(cell, target) < distance(best, target)) best = cell;
            if (distance(cell, target) <= accuracy) break;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0 || Math.abs(cell.getX() + dx - start.getX()) > range
                            || Math.abs(cell.getZ() + dz - start.getZ()) > range) continue;
                    // Diagonal moves need both side cells open, so corners are never cut.
                    if (dx != 0 && dz != 0 && (step(cell, dx, 0) == null || step(cell, 0, dz) == null)) continue;
                    BlockPos next = step(cell, dx, dz);
                    if (next != null && !cameFrom.containsKey(next)) {
                        cameFrom.put(next, cell);
                        open.add(next);
                    }
                }
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (BlockPos cell = best; ; cell = cameFrom.get(cell)) {
            nodes.add(0, new Node(cell.getX(), cell.getY(), cell.getZ()));
            if (cell.equals(start)) break;
        }
        return new Path(nodes, target, distance(best, target) <= accuracy);
    }

    private static double distance(BlockPos a, BlockPos b) { return Math.sqrt(a.distSqr(b)); }

    /** The walkable cell beside this one: level, one step up past an obstacle, or up to three blocks down. */
    private BlockPos step(BlockPos cell, int dx, int dz) {
        BlockPos level = cell.offset(dx, 0, dz);
        PathType type = WalkNodeEvaluator.getPathTypeStatic(mob, level);
        if (type == PathType.WALKABLE) return level;
        if (type == PathType.BLOCKED) {
            return WalkNodeEvaluator.getPathTypeStatic(mob, level.above()) == PathType.WALKABLE ? level.above() : null;
        }
        for (int drop = 1; type == PathType.OPEN && drop <= 3; drop++) {
            type = WalkNodeEvaluator.getPathTypeStatic(mob, level.offset(0, -drop, 0));
            if (type == PathType.WALKABLE) return level.offset(0, -drop, 0);
        }
        return null;
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(BlockPos.containing(x, y, z), 1, 16), speed); }

    public boolean moveTo(Path newPath, double speed) {
        path = newPath == null || newPath.getNodeCount() == 0 ? null : newPath;
        speedModifier = speed;
        return path != null;
    }

    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }

    /** Moves toward the next node at speed attribute times the speed modifier per tick, standing on each node reached. */
    public void tick() {
        if (isDone()) {
            mob.setDeltaMovement(Vec3.ZERO);
            return;
        }
        Vec3 node = path.getEntityPosAtNode(mob, path.getNextNodeIndex());
        Vec3 offset = new Vec3(node.x - mob.getX(), 0, node.z - mob.getZ());
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (offset.length() <= step) {
            mob.setPos(node.x, node.y, node.z);
            path.advance();
        } else {
            offset = offset.scale(step / offset.length());
            mob.setPos(mob.getX() + offset.x, mob.getY(), mob.getZ() + offset.z);
        }
        mob.yRot = (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));
        mob.setDeltaMovement(offset);
    }
}
