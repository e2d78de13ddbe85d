/*
 * Tracks what a herd member perceives nearby (players walking into it, predators in sight, and
 * rain) and turns this into Response directions paired with an activity label. sense runs at most
 * once per 10 ticks and refreshes the cached player pressure and predator direction. social,
 * weather and idle then read that cached state; social and weather return null when their
 * influence does not apply. Pressure, predator and shuffle vectors expire through their Until
 * ticks. Shelter spots act as reservations that peers read through each other's environment, so
 * two mobs avoid picking the same dry spot. rejectShelter lets callers drop a shelter that proved
 * unusable.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.math.Vec2;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Player, predator and weather perception for a herd member. */
public final class HerdEnvironment {
    /**
     * The length of direction carries the strength of the response, for example 0.16 for an idle
     * shuffle or up to 1.0 for player pressure; activity is a readable label for the current
     * reason.
     */
    public record Response(Vec2 direction, String activity) {}

    /**
     * Last player push; social uses it only while now is before pressureUntil.
     */
    private Vec2 pressure = Vec2.ZERO;
    private long pressureUntil;
    private long nextAwareness;
    /**
     * Small idle sidestep, repeated on each idle call until shuffleUntil.
     */
    private Vec2 shuffle = Vec2.ZERO;
    private long shuffleUntil;
    private long nextGesture;
    private Vec2 predator = Vec2.ZERO;
    private long predatorUntil;
    /**
     * Current dry target. Peers read it in shelterSpace as a reserved spot.
     */
    private BlockPos shelter;
    private long nextShelterSearch;
    /**
     * Latches once rain falls on the mob, and clears only when rain stops or rain shelter is
     * disabled.
     */
    private boolean avoidingRain;
    /**
     * The nearest player from the previous scan and where it stood, used to estimate how that
     * player moved between scans.
     */
    private UUID previousPlayer;
    private Vec3 previousPlayerPosition;

    public BlockPos shelterDestination() { return shelter; }

    /**
     * A predator counts only while its timer runs and a nonzero direction is stored; sense clears
     * the direction on every scan.
     */
    public boolean predatorNearby(long now) { return now < predatorUntil && predator.lengthSquared() > 0.0; }

    public void sense(HerdBehavior behavior, long now) {
        // With nextAwareness set to now plus 10, the scans below happen at most once per 10 ticks.
        if (now < nextAwareness) return;
        nextAwareness = now + 10L;
        HerdAwareness.sense(behavior, now);
        PathfinderMob mob = behavior.mob;
        // Cleared on every scan, so a push lasts until the next scan or until pressureUntil,
        // whichever comes first.
        pressure = Vec2.ZERO;
        if (behavior.settings.playerHerding && !(mob instanceof Wolf)) {
            Player nearest = null;
            // 36 is 6 blocks squared, matching the horizontal inflate. Players holding food this
            // animal eats are skipped, so being tempted is not read as being herded.
            double best = 36.0;
            for (Player player : mob.level().getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(6.0, 3.0, 6.0),
                p -> !p.isSpectator() && p.isAlive())) {
                if (mob instanceof Animal animal && (animal.isFood(player.getMainHandItem()) || animal.isFood(player.getOffhandItem()))) continue;
                double d = mob.distanceToSqr(player);
                if (d < best && mob.hasLineOfSight(player)) { nearest = player; best = d; }
            }
            if (nearest != null) {
                Vec2 away = HerdBehavior.horizontal(mob.position().subtract(nearest.position())).normalized();
                // Velocity is the player's displacement since the last scan, taken only when the
                // same player was nearest both times; on a first sighting it is zero, so no
                // pressure arises.
                Vec2 velocity = previousPlayer != null && previousPlayer.equals(nearest.getUUID())
                    ? HerdBehavior.horizontal(nearest.position().subtract(previousPlayerPosition)) : Vec2.ZERO;
                // Pressure needs the player moving toward the mob (positive projection onto away)
                // by less than 8 blocks per scan. Strength is 1.0 when sprinting and 0.6
                // otherwise, times 0.4 when sneaking; a sneaking walk gives 0.24.
                if (velocity.dot(away) > 0.025 && velocity.length() < 8.0) {
                    double strength = (nearest.isSprinting() ? 1.0 : 0.6) * (nearest.isShiftKeyDown() ? 0.4 : 1.0);
                    pressure = away.scale(strength);
                    pressureUntil = now + 15L;
                }
                previousPlayer = nearest.getUUID();
                previousPlayerPosition = nearest.position();
            } else {
                previousPlayer = null;
                previousPlayerPosition = null;
            }
        }
        predator = Vec2.ZERO;
        // Only sheep and chickens look for predators.
        if (!behavior.settings.predatorAwareness || !(mob instanceof Sheep || mob instanceof Chicken)) return;
        for (PathfinderMob other : mob.level().getEntitiesOfClass(PathfinderMob.class, mob.getBoundingBox().inflate(8.0, 3.0, 8.0),
            p -> isPredator(mob, p) && p.isAlive())) {
            // The inflated box reaches past 8 blocks at its corners; this check trims it to a
            // radius of 8 with line of sight. The first predator that qualifies ends the scan.
            if (mob.distanceToSqr(other) <= 64.0 && mob.hasLineOfSight(other)) {
                predator = HerdBehavior.horizontal(mob.position().subtract(other.position())).normalized();
                predatorUntil = now + 20L;
                if (behavior.settings.panicEnabled) {
                    // The entity id in the high 32 bits is XORed with an 80-tick bucket, so the
                    // same predator within one bucket yields the same episode key; id 5 at tick
                    // 170 gives (5 << 32) ^ 2.
                    long episode = (long) other.getId() << 32 ^ now / 80L;
                    behavior.panic.observe(episode, HerdBehavior.horizontal(other.position()), predator, now, 0, 60);
                }
                break;
            }
        }
    }

    /**
     * Sheep fear only untamed wolves, and chickens fear foxes, cats and ocelots; every other
     * pairing is not a predator.
     */
    public static boolean isPredator(PathfinderMob animal, PathfinderMob other) {
        if (animal instanceof Sheep) return other instanceof Wolf wolf && !wolf.isTame();
        return animal instanceof Chicken && (other instanceof Fox || other instanceof Cat || other instanceof Ocelot);
    }

    /** Retreat from a seen predator, or the averaged player pressure on this mob and its companions; null if neither. */
    public Response social(HerdBehavior behavior, List<PathfinderMob> others, long now) {
        if (behavior.settings.predatorAwareness && now < predatorUntil && predator.lengthSquared() > 0.0) {
            return new Response(predator, "Retreating from predator");
        }
        if (!behavior.settings.playerHerding || behavior.mob instanceof Wolf) return null;
        // Averages this mob's live pressure with every peer's live pressure; own (0.6, 0) plus one
        // peer (0, 0.6) gives (0.3, 0.3).
        Vec2 combined = now < pressureUntil ? pressure : Vec2.ZERO;
        int sources = combined.lengthSquared() > 0.0 ? 1 : 0;
        for (PathfinderMob other : others) {
            HerdBehavior peer = behavior.manager.behavior(other);
            if (peer == null || !peer.settings.playerHerding || now >= peer.environment.pressureUntil
                || peer.environment.pressure.lengthSquared() <= 0.0) continue;
            combined = combined.add(peer.environment.pressure);
            sources++;
        }
        return sources == 0 ? null : new Response(combined.scale(1.0 / sources), "Giving space to player");
    }

    public Response weather(HerdBehavior behavior, List<PathfinderMob> others, long now) {
        PathfinderMob mob = behavior.mob;
        Level level = mob.level();
        if (!behavior.settings.rainShelter || !level.isRaining()) {
            avoidingRain = false;
            shelter = null;
            return null;
        }
        if (level.isRainingAt(mob.blockPosition())) avoidingRain = true;
        if (!avoidingRain) return null;

        // Nearby mobs whose space a shelter spot must leave free.
        List<PathfinderMob> occupied = level.getEntitiesOfClass(PathfinderMob.class, mob.getBoundingBox().inflate(16.0, 4.0, 16.0),
            p -> p != mob && p.isAlive());
        // Already under cover with enough room, so the mob stays put and reserves its own block as
        // its shelter.
        if (!level.canSeeSky(mob.blockPosition()) && shelterSpace(behavior, mob.position(), occupied)) {
            shelter = mob.blockPosition();
            return new Response(Vec2.ZERO, "Sheltering from rain");
        }
        // A stored shelter is dropped once its chunk is unloaded, it can see the sky, its ground
        // is no longer safe, or another mob crowds it.
        if (shelter != null && (!level.hasChunkAt(shelter) || level.canSeeSky(shelter)
            || !GroundTargetFinder.safeGround(mob, shelter, true)
            || !shelterSpace(behavior, Vec3.atBottomCenterOf(shelter), occupied))) shelter = null;
        if (shelter == null && now >= nextShelterSearch) {
            // A failed search is retried only after 80 to 119 ticks.
            nextShelterSearch = now + 80L + mob.getRandom().nextInt(40);
            double base = mob.getRandom().nextDouble() * Math.PI * 2.0;
            double bestDistance = shelter == null ? Double.POSITIVE_INFINITY : shelter.distToCenterSqr(mob.position());
            // 32 attempts cover 8 directions 45 degrees apart from a random base, on rings at 3,
            // 6, 9 and 12 blocks; attempt 10 uses base plus 90 degrees at 9 blocks. Each attempt
            // tries heights -2 to 2 and stops at the first valid one.
            for (int attempt = 0; attempt < 32; attempt++) {
                double angle = base + Math.PI * 0.25 * (attempt % 8);
                double distance = 3 + 3 * (attempt / 8);
                for (int dy = -2; dy <= 2; dy++) {
                    var candidate = BlockPos.containing(mob.getX() + Math.cos(angle) * distance,
                        mob.getY() + dy, mob.getZ() + Math.sin(angle) * distance);
                    // A candidate needs loaded chunks around it, no view of the sky, safe ground
                    // and room free of other mobs and their reservations.
                    if (!level.hasChunksAt(candidate.offset(-2, -1, -2), candidate.offset(2, 3, 2))
                        || level.canSeeSky(candidate) || !GroundTargetFinder.safeGround(mob, candidate, true)
                        || !shelterSpace(behavior, Vec3.atBottomCenterOf(candidate), occupied)) continue;
                    double d = candidate.distToCenterSqr(mob.position());
                    if (d < bestDistance) {
                        shelter = candidate;
                        bestDistance = d;
                    }
                    break;
                }
            }
        }
        if (shelter == null) return null;
        Vec2 desired = new Vec2(shelter.getX() + 0.5 - mob.getX(), shelter.getZ() + 0.5 - mob.getZ());
        // Strength is distance over the configured target distance, clamped to 0.2..1.0; a shelter
        // 3 blocks away with targetDistance 6 gives 0.5.
        return new Response(desired.normalized().scale(Math.max(0.2, Math.min(1.0, desired.length() / behavior.manager.config().targetDistance))),
            "Seeking rain shelter");
    }

    /** Drops the current shelter and delays the next search. */
    public void rejectShelter(long now) {
        shelter = null;
        // The next search can start no sooner than 200 ticks later.
        nextShelterSearch = now + 200L;
    }

    private static boolean shelterSpace(HerdBehavior behavior, Vec3 candidate, List<PathfinderMob> occupied) {
        for (PathfinderMob other : occupied) {
            HerdBehavior peer = behavior.manager.behavior(other);
            // The clearance radius is the larger of half the summed widths plus 0.5 and either
            // mob's separationRadius; two mobs 0.9 wide with small separation need 1.4 blocks.
            double radius = Math.max((behavior.mob.getBbWidth() + other.getBbWidth()) * 0.5 + 0.5,
                Math.max(behavior.settings.separationRadius, peer == null ? 0.0 : peer.settings.separationRadius));
            if (other.position().distanceToSqr(candidate) < radius * radius) return false;
            BlockPos reserved = peer == null ? null : peer.environment.shelter;
            // Also refuses spots within that radius of a peer's reserved shelter.
            if (reserved != null && Vec3.atBottomCenterOf(reserved).distanceToSqr(candidate) < radius * radius) return false;
        }
        return true;
    }

    public Response idle(HerdBehavior behavior, List<PathfinderMob> others, long now) {
        // With expressive rest off, the result is always a zero-direction rest.
        if (!behavior.settings.expressiveRest) return new Response(Vec2.ZERO, "Resting with subherd");
        if (now < shuffleUntil) return new Response(shuffle, "Adjusting personal space");
        if (now >= nextGesture) {
            // A new gesture is considered every 100 to 220 ticks.
            nextGesture = now + 100L + behavior.mob.getRandom().nextInt(121);
            if (!others.isEmpty()) {
                Vec2 push = Vec2.ZERO;
                for (PathfinderMob other : others) {
                    // A neighbor crowds this mob when their centers are closer than half the
                    // summed widths plus 0.35. The unit pushes away from each such neighbor are
                    // summed, so equal and opposite pushes cancel and fall below the 0.01
                    // threshold.
                    double radius = (behavior.mob.getBbWidth() + other.getBbWidth()) * 0.5 + 0.35;
                    Vec2 away = HerdBehavior.horizontal(behavior.mob.position().subtract(other.position()));
                    if (away.length() < radius) push = push.add(away.normalized());
                }
                if (push.lengthSquared() > 0.01) {
                    // Sidestep of length 0.16, held for 14 ticks.
                    shuffle = push.normalized().scale(0.16);
                    shuffleUntil = now + 14L;
                    return new Response(shuffle, "Adjusting personal space");
                }
            }
        }
        return new Response(Vec2.ZERO, "Resting with subherd");
    }
}
