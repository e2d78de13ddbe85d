/*
 * Steers an animal toward one compatible tracked herd member found by a periodic wide-radius
 * query. When no target is held and both the search interval and the world search budget allow, it
 * picks the best candidate and keeps it for 600 ticks. Each call then returns a unit vector toward
 * that target until within an arrival distance, or a zero vector when there is no usable target.
 * reject drops the target and holds off searching for 200 ticks; a target that becomes invalid is
 * dropped with a 10-tick retry.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.config.HerdConfig;
import dev.toby.betterherds.math.Vec2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.level.entity.EntityTypeTest;

/** Periodically searches a wider radius for a compatible herd member to approach. */
public final class HerdSearch {
	private long nextSearch;
	private long expires;
	private UUID targetId;
	private Vec2 destination;

	public void reject(long now) { targetId = null; destination = null; nextSearch = now + 200L; }

	public Vec2 direction(HerdBehavior self, long now) {
		PathfinderMob mob = self.mob;
		HerdConfig config = self.manager.config();
		ServerLevel world = (ServerLevel) mob.level();
		// Expiry clears the target so a new search can start once the interval has passed.
		if (now >= expires) { targetId = null; }
		// Short-circuiting means the world search budget is only consulted when a search is
		// otherwise due.
		if (targetId == null && now >= nextSearch && self.manager.budget(world).search(now)) {
			// Adds 0 to 40 ticks of jitter so animals do not search on the same tick.
			nextSearch = now + config.herdSearchIntervalTicks + mob.getRandom().nextInt(41);
			ArrayList<PathfinderMob> found = new ArrayList<>();
			// Vertical reach is 8 blocks and at most 64 candidates are collected; requiring a
			// tracked behavior lets the sort below read each candidate's group without a null
			// check.
			world.getEntities(EntityTypeTest.forClass(PathfinderMob.class),
				mob.getBoundingBox().inflate(config.herdSearchRadius, 8.0, config.herdSearchRadius),
				candidate -> candidate != mob && candidate.isAlive() && !candidate.isRemoved() && !candidate.isNoAi()
					&& !candidate.isPassenger() && !candidate.isVehicle() && !candidate.isLeashed()
					&& self.manager.compatible(self.settings, candidate)
					&& mob.distanceToSqr(candidate) <= (double) config.herdSearchRadius * config.herdSearchRadius
					// Baby goats only seek adult goats.
					&& (!(mob instanceof Goat goat) || !goat.isBaby() || candidate instanceof Goat adult && !adult.isBaby())
					&& self.manager.behavior(candidate) != null, found, 64);
			// Prefer members of this animal's own subherd, then the nearest candidate.
			found.sort(Comparator.comparingInt((PathfinderMob n) -> {
				HerdGroup group = self.manager.behavior(n).group;
				return group != null && group == self.group ? 0 : 1;
			}).thenComparingDouble(mob::distanceToSqr));
			// Even an empty search sets the expiry, so the animal waits out the interval with a
			// zero heading.
			targetId = found.isEmpty() ? null : found.get(0).getUUID();
			destination = null;
			expires = now + 600L;
		}
		if (targetId == null || now >= expires) return Vec2.ZERO;
		Entity target = world.getEntity(targetId);
		// The target is revalidated on every call, with 1.25 times the search radius allowed
		// before it is dropped; a 32-block radius gives 40 blocks.
		if (!(target instanceof PathfinderMob other) || !other.isAlive() || other.isRemoved() || other.isPassenger()
			|| other.isVehicle() || other.isLeashed() || other.isNoAi() || !self.manager.compatible(self.settings, other)
			|| mob.distanceToSqr(other) > Math.pow(config.herdSearchRadius * 1.25, 2.0)) {
			targetId = null; destination = null; nextSearch = now + 10L; return Vec2.ZERO;
		}
		destination = HerdBehavior.horizontal(other.position());
		Vec2 delta = destination.subtract(HerdBehavior.horizontal(mob.position()));
		// Stop farther away from a full subherd that is not this animal's own.
		HerdBehavior otherBehavior = self.manager.behavior(other);
		boolean full = otherBehavior != null && otherBehavior.group != null && otherBehavior.group != self.group && otherBehavior.group.size() >= config.subherdSize;
		// A full foreign subherd is approached to max(3, twice the separation radius), otherwise
		// to max(2, separation radius); a separation radius of 2.5 gives 5 versus 2.5 blocks.
		double arrival = full ? Math.max(3.0, self.settings.separationRadius * 2.0) : Math.max(2.0, self.settings.separationRadius);
		return delta.length() < arrival ? Vec2.ZERO : delta.normalized();
	}
}
