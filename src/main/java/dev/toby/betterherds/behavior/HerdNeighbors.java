/*
 * Collects up to config.maxNeighbors compatible mobs around an animal. A box query filtered by
 * liveness, riding, leash, fluid, height and radius checks gathers at most maxCandidates, which
 * are sorted by distance and optionally thinned by a line-of-sight ray. The candidate list is
 * reused and cleared before and after each call, so one instance must not serve two calls at once.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.config.HerdConfig;
import dev.toby.betterherds.config.SpeciesSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Finds a bounded set of compatible neighbors, nearest first. */
public final class HerdNeighbors {
	private static final EntityTypeTest<Entity, PathfinderMob> TYPE = EntityTypeTest.forClass(PathfinderMob.class);
	private final List<PathfinderMob> candidates = new ArrayList<>();

	public List<PathfinderMob> find(PathfinderMob self, SpeciesSettings settings, HerdManager manager) {
		HerdConfig config = manager.config();
		candidates.clear();
		ServerLevel world = (ServerLevel) self.level();
		// The box is inflated by the radius horizontally and by maxVerticalDifference vertically;
		// the predicate repeats exact height and spherical distance checks because the box corners
		// reach past the radius.
		world.getEntities(TYPE, self.getBoundingBox().inflate(settings.neighborRadius, config.maxVerticalDifference, settings.neighborRadius), other ->
			other != self && other.isAlive() && !other.isRemoved() && !other.isNoAi()
				&& !other.isPassenger() && !other.isVehicle() && !other.isLeashed()
				&& !other.isInWater() && !other.isInLava()
				&& Math.abs(other.getY() - self.getY()) <= config.maxVerticalDifference
				&& self.distanceToSqr(other) <= settings.neighborRadius * settings.neighborRadius
				&& manager.compatible(settings, other), candidates, config.maxCandidates);
		candidates.sort(Comparator.comparingDouble(self::distanceToSqr));
		List<PathfinderMob> result = new ArrayList<>(config.maxNeighbors);
		for (PathfinderMob candidate : candidates) {
			// Line of sight is only tested until the result is full, which bounds the number of
			// ray casts.
			if (!config.requireLineOfSight || visible(self, candidate)) result.add(candidate);
			if (result.size() == config.maxNeighbors) break;
		}
		// Clearing again keeps the reused list from holding references to mobs between calls.
		candidates.clear();
		return result;
	}

	public static boolean visible(PathfinderMob self, PathfinderMob other) {
		// Both ray ends sit at mid-body height capped at one block; only block collision shapes
		// stop the ray, fluids are ignored, and a miss means visible.
		Vec3 from = self.position().add(0.0, Math.min(1.0, self.getBbHeight() * 0.5), 0.0);
		Vec3 to = other.position().add(0.0, Math.min(1.0, other.getBbHeight() * 0.5), 0.0);
		return self.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self)).getType() == HitResult.Type.MISS;
	}
}
