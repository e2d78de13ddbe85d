/*
 * Decides whether a following animal should wait, or file straight ahead, when its current path
 * runs through a narrow lane. guide scans up to five upcoming nodes within five blocks and treats
 * a node as narrow when the animal's box, shifted sideways to both sides there, collides with
 * blocks. At the first narrow node it returns a zero heading if a companion stands just ahead,
 * otherwise a heading toward the next node. It returns null when gate queueing is off, there is no
 * active path, or no narrow node is found.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.math.Vec2;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Makes animals yield in a narrow lane already occupied by a companion. */
public final class HerdPassage {
	private HerdPassage() {}

	public static HerdEnvironment.Response guide(HerdBehavior b, List<PathfinderMob> companions) {
		if (!b.settings.gateQueueing) return null;
		PathfinderMob mob = b.mob;
		Path path = mob.getNavigation().getPath();
		if (path == null || path.isDone()) return null;
		int start = path.getNextNodeIndex();
		for (int i = start; i < Math.min(path.getNodeCount(), start + 5); i++) {
			Vec3 point = path.getEntityPosAtNode(mob, i);
			// 25 is five blocks squared, so nodes farther away end the scan.
			if (point.distanceToSqr(mob.position()) > 25.0) break;
			Vec3 before = i == 0 ? mob.position() : path.getEntityPosAtNode(mob, i - 1);
			Vec3 after = i + 1 < path.getNodeCount() ? path.getEntityPosAtNode(mob, i + 1) : point;
			Vec2 direction = HerdBehavior.horizontal(after.subtract(before)).normalized();
			// Skips nodes where the neighbouring positions coincide and no direction exists.
			if (direction.lengthSquared() < 0.1) continue;
			// The sideways probe is perpendicular to travel and at least 0.9 blocks; a 1.4-wide
			// animal probes 1.1 blocks out.
			Vec2 side = new Vec2(-direction.z(), direction.x()).scale(Math.max(0.9, mob.getBbWidth() * 0.5 + 0.4));
			BlockPos cell = BlockPos.containing(point);
			// Nodes whose surrounding chunks are not loaded are skipped rather than probed.
			if (!mob.level().hasChunksAt(cell.offset(-3, -1, -3), cell.offset(3, 3, 3))) continue;
			// Shrinking the box slightly keeps merely touching faces from counting as collisions.
			AABB body = mob.getBoundingBox().move(point.subtract(mob.position())).deflate(0.03);
			// Only a node blocked on both sides counts as narrow.
			if (!blocked(mob, body.move(side.x(), 0.0, side.z())) || !blocked(mob, body.move(-side.x(), 0.0, -side.z()))) continue;
			for (PathfinderMob other : companions) {
				Vec2 gap = HerdBehavior.horizontal(other.position().subtract(mob.position()));
				double ahead = gap.dot(direction);
				double across = Math.abs(gap.dot(new Vec2(-direction.z(), direction.x())));
				// Measured from the animal's current position; for two animals 0.9 wide, a
				// companion 0.15 to 1.7 blocks ahead and under 0.9 blocks to the side makes it
				// wait.
				if (ahead > 0.15 && ahead < (mob.getBbWidth() + other.getBbWidth()) * 0.5 + 0.8 && across < (mob.getBbWidth() + other.getBbWidth()) * 0.5) {
					return new HerdEnvironment.Response(Vec2.ZERO, "Waiting at narrow passage");
				}
			}
			// In a narrow passage the animal heads straight for the node it is walking to.
			Vec3 next = path.getEntityPosAtNode(mob, start);
			Vec2 heading = HerdBehavior.horizontal(next.subtract(mob.position())).normalized();
			return new HerdEnvironment.Response(heading, "Filing through narrow passage");
		}
		return null;
	}

	private static boolean blocked(PathfinderMob mob, AABB box) {
		for (VoxelShape shape : mob.level().getBlockCollisions(mob, box)) {
			if (!shape.isEmpty()) return true;
		}
		return false;
	}
}
