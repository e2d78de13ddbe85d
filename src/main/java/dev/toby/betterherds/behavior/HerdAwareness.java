/*
 * Handles two kinds of group reaction for one herd animal. A wolf may join a pack hunt, and any
 * other mob may start a delayed panic passed on from panicking mobs of other species nearby. For a
 * non-wolf, the code gathers up to maxCandidates nearby mobs of other species that are already
 * panicking. It counts the visible ones by panic source and relays a panic once it finds a second
 * one from the same source. The relayed heading is steered away from that peer's course by the
 * offset between the two group centres. A grouped animal takes its heading from its group's escape
 * lane for that source. A wolf instead takes the target of the nearest visible wild packmate that
 * is already hunting.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.math.Vec2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.level.entity.EntityTypeTest;

/** Cross-species panic relay and wolf pack-hunt joining. */
public final class HerdAwareness {
    /**
     * Makes the entity queries return only PathfinderMob instances.
     */
    private static final EntityTypeTest<Entity, PathfinderMob> TYPE = EntityTypeTest.forClass(PathfinderMob.class);

    private HerdAwareness() {
    }

    public static void sense(HerdBehavior herd, long now) {
        // Wolves return right after joinHunt, so they never take part in the cross-species panic
        // relay.
        if (herd.mob instanceof Wolf wolf) {
            joinHunt(herd, wolf, now);
            return;
        }
        // Skips the search when this animal is already panicking or has a panic pending, so relays
        // do not stack.
        if (!herd.settings.panicEnabled || !herd.settings.crossSpeciesPanic || herd.panic.active(now)
                || herd.panic.pending(now) || !HerdEligibility.freeToHerd(herd.mob, true)) {
            return;
        }
        ServerLevel world = (ServerLevel) herd.mob.level();
        double radius = herd.manager.config().crossSpeciesPanicRadius;
        ArrayList<PathfinderMob> candidates = new ArrayList<>();
        // The box reaches 3 blocks up and down, and the predicate also requires the full 3D
        // distance to be within radius. Each candidate must itself have panic enabled and be
        // panicking now.
        world.getEntities(TYPE,
                herd.mob.getBoundingBox().inflate(radius, 3.0, radius),
                other -> other != herd.mob && other.getType() != herd.mob.getType()
                        && !herd.manager.compatible(herd.settings, other) && other.isAlive()
                        && !other.isNoAi() && !other.isVehicle() && !other.isPassenger()
                        && !other.isLeashed() && herd.mob.distanceToSqr(other) <= radius * radius
                        && herd.manager.behavior(other) != null
                        && herd.manager.behavior(other).settings.panicEnabled
                        && herd.manager.behavior(other).panic.active(now),
                candidates, herd.manager.config().maxCandidates);
        // React only once at least two visible panicking animals share the same panic source.
        HashMap<Long, Integer> sourceCounts = new HashMap<>();
        for (PathfinderMob other : candidates) {
            if (!HerdNeighbors.visible(herd.mob, other)) {
                continue;
            }
            HerdBehavior peer = herd.manager.behavior(other);
            // merge returns the updated count, so the first sighting of a source gives 1 and is
            // skipped. For candidates with sources A, B, A, the relay happens at the third
            // candidate, using it as the peer.
            if (sourceCounts.merge(peer.panic.sourceId(), 1, Integer::sum) < 2) {
                continue;
            }
            // The separation seed is the UUID's low bits for an ungrouped animal. For a grouped
            // animal it is the group's debugId hash, so all members of one group share a seed.
            Supplier<Vec2> separated = () -> StampedeHeading.separate(peer.panic.originalDirection(),
                    peer.panic.direction(HerdBehavior.horizontal(other.position()), now), center(herd).subtract(center(peer)),
                    herd.group == null ? herd.mob.getUUID().getLeastSignificantBits() : herd.group.debugId().hashCode());
            // A grouped animal uses its group's shared escape lane for this source.
            Vec2 heading = herd.group == null ? separated.get() : herd.group.escapeLane(peer.panic.sourceId(), separated);
            // The delay is reactionDelayTicks plus a random 0 to reactionJitterTicks, both ends
            // included. For example, a delay of 5 with jitter 4 gives 5 to 9 ticks.
            herd.panic.relayNearby(peer.panic, now,
                    herd.manager.config().reactionDelayTicks
                            + herd.mob.getRandom().nextInt(herd.manager.config().reactionJitterTicks + 1),
                    heading);
            // Stops at the first relay that takes effect. Otherwise the loop goes on to later
            // candidates, which may reach a second sighting of another source.
            if (herd.panic.pending(now) || herd.panic.active(now)) {
                return;
            }
        }
    }

    /**
     * Averages the horizontal positions of living members that still belong to this group. If none
     * qualify, it falls back to the animal's own position, which avoids dividing by zero.
     */
    private static Vec2 center(HerdBehavior herd) {
        if (herd.group == null) {
            return HerdBehavior.horizontal(herd.mob.position());
        }
        ServerLevel world = (ServerLevel) herd.mob.level();
        Vec2 sum = Vec2.ZERO;
        int count = 0;
        for (int id : herd.group.members()) {
            Entity member = world.getEntity(id);
            if (member instanceof PathfinderMob mob && mob.isAlive()
                    && herd.manager.behavior(mob) != null
                    && herd.manager.behavior(mob).group == herd.group) {
                sum = sum.add(HerdBehavior.horizontal(mob.position()));
                count++;
            }
        }
        return count == 0 ? HerdBehavior.horizontal(herd.mob.position()) : sum.scale(1.0 / count);
    }

    private static void joinHunt(HerdBehavior herd, Wolf wolf, long now) {
        // A free wild wolf takes over the prey of a nearby visible pack member that is already hunting.
        if (!herd.settings.packHunting || wolf.isTame() || wolf.getTarget() != null
                || herd.panic.active(now) || herd.panic.pending(now)
                || !HerdEligibility.freeToHerd(wolf) || HerdEligibility.hasImportantGoal(wolf)) {
            return;
        }
        // Caps the search at 16 blocks even when the configured neighbour radius is larger.
        double radius = Math.min(16.0, herd.settings.neighborRadius);
        ServerLevel world = (ServerLevel) wolf.level();
        ArrayList<PathfinderMob> peers = new ArrayList<>();
        world.getEntities(TYPE, wolf.getBoundingBox().inflate(radius, 3.0, radius),
                other -> other instanceof Wolf hunter && other != wolf && !hunter.isTame()
                        && hunter.isAlive() && !hunter.isNoAi() && !hunter.isOrderedToSit()
                        && !hunter.isLeashed() && !hunter.isPassenger() && !hunter.isVehicle()
                        && hunter.getTarget() != null && wolf.distanceToSqr(hunter) <= radius * radius
                        && herd.manager.compatible(herd.settings, hunter),
                peers, herd.manager.config().maxCandidates);
        // Nearest hunter first.
        peers.sort(Comparator.comparingDouble(wolf::distanceToSqr));
        for (PathfinderMob peer : peers) {
            LivingEntity target = peer.getTarget();
            // The target must be alive, pass the vanilla wolf prey selector, be within radius of
            // this wolf and attackable by it. The peer must be visible to this wolf, and this wolf
            // needs line of sight to the target.
            if (target == null || !target.isAlive() || !Wolf.PREY_SELECTOR.test(target, world)
                    || wolf.distanceToSqr(target) > radius * radius || !wolf.canAttack(target)
                    || !HerdNeighbors.visible(wolf, peer) || !wolf.hasLineOfSight(target)) {
                continue;
            }
            wolf.setTarget(target);
            // Ending rest and setting the next move time to the current tick mean neither one
            // holds the wolf back from the hunt.
            herd.resting = false;
            herd.nextMoveAllowed = world.getGameTime();
            return;
        }
    }
}
