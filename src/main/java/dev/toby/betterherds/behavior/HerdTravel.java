/*
 * Steers one animal toward a destination its herd shares. Each call to direction adopts the best
 * unexpired plan held by the animal or any neighbour, samples a new plan around the group's centre
 * when none is left, and returns a unit heading until arrival. Plans are matched by token, so a
 * plan the animal has finished or rejected is not taken back from neighbours.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.config.SpeciesHabit;
import dev.toby.betterherds.math.Vec2;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;

public final class HerdTravel {
    public record Plan(Vec2 destination, long createdAt, long expiresAt, long token, boolean grass, int quality) {}
    /**
     * pausedToken makes the grass pause happen once per plan, and rejectedToken holds the one plan
     * this animal will no longer adopt.
     */
    private Plan plan; private long rejectedToken = Long.MIN_VALUE, restUntil, pauseUntil, pausedToken = Long.MIN_VALUE;
    public boolean pausing(long now) { return now < pauseUntil; } public Plan plan() { return plan; }

    /**
     * Remembering the token stops a neighbour from handing the same plan straight back, and the
     * animal then idles for 20 ticks.
     */
    public void reject(long now) { if (plan != null) rejectedToken = plan.token; plan = null; pauseUntil = 0L; restUntil = now + 20L; }

    public Vec2 direction(HerdBehavior self, List<PathfinderMob> neighbors, long now) {
        if (now < pauseUntil) return Vec2.ZERO;
        if (now < restUntil) return Vec2.ZERO;
        if (plan != null && plan.expiresAt <= now) plan = null;
        for (var neighbor : neighbors) {
            HerdBehavior neighborBehavior = self.manager.behavior(neighbor); Plan candidate = neighborBehavior == null ? null : neighborBehavior.travel.plan;
            if (candidate == null || candidate.expiresAt <= now || candidate.token == rejectedToken) continue;
            // Each candidate is compared with the plan kept so far, so the loop ends on the best
            // of the animal's own plan and every eligible neighbour plan.
            if (plan == null || better(candidate, plan)) plan = candidate;
        }
        if (plan == null && !neighbors.isEmpty()) plan = choose(self, neighbors, now);
        if (plan == null) return Vec2.ZERO;
        Vec2 offset = plan.destination.subtract(HerdBehavior.horizontal(self.mob.position()));
        double arrival = plan.grass ? 4.5 : 3.0;
        if (offset.length() < arrival) {
            // A reached grass plan is kept until it expires, and the animal pauses once for
            // pauseTicks plus 0 to 20 ticks; for example, 40 pause ticks give 40 to 60.
            if (plan.grass && plan.token != pausedToken && self.habit().pauseTicks > 0) { pausedToken = plan.token; pauseUntil = now + self.habit().pauseTicks + self.mob.getRandom().nextInt(21); }
            // A reached plain plan is finished and rejected. The animal rests 20 to 49 ticks, or,
            // when the habit pauses, exactly as long as that pause.
            if (!plan.grass) { rejectedToken = plan.token; plan = null; restUntil = now + 20L + self.mob.getRandom().nextInt(30); if (self.habit().pauseTicks > 0) { pauseUntil = now + self.habit().pauseTicks + self.mob.getRandom().nextInt(21); restUntil = pauseUntil; } }
            return Vec2.ZERO;
        }
        return offset.normalized();
    }

    /**
     * Grass beats no grass, then higher quality wins, then earlier creation, then the lower token,
     * so animals comparing the same plans pick the same one.
     */
    private static boolean better(Plan candidate, Plan current) {
        if (candidate.grass != current.grass) return candidate.grass;
        if (candidate.quality != current.quality) return candidate.quality > current.quality;
        return candidate.createdAt < current.createdAt || (candidate.createdAt == current.createdAt && candidate.token < current.token);
    }

    private Plan choose(HerdBehavior self, List<PathfinderMob> neighbors, long now) {
        var mob = self.mob; Vec2 center = HerdBehavior.horizontal(mob.position());
        for (var other : neighbors) center = center.add(HerdBehavior.horizontal(other.position())); center = center.scale(1.0 / (neighbors.size() + 1));
        Vec2 destination = null; int best = Integer.MIN_VALUE; var habit = self.habit(); boolean grass = false;
        double seedAngle = mob.getRandom().nextDouble() * Math.PI * 2.0;
        for (int sample = 0; sample < 24; sample++) {
            // The 24 samples lie 15 degrees apart from a random start and cycle through three
            // radii: distance, distance plus one step, and distance plus two steps.
            double angle = seedAngle + sample * (Math.PI * 2.0 / 24.0); Vec2 point = center.add(new Vec2(Math.cos(angle), Math.sin(angle)).scale(habit.distance + sample % 3 * habit.distanceStep));
            // Take the lowest safe height at this sample point, then move on.
            for (int dy = -3; dy <= 3; dy++) { BlockPos feet = BlockPos.containing(point.x(), mob.getY() + dy, point.z());
                // With seekGrass off and habit NONE, the 5 by 5 patch below the feet is not
                // scanned and the score stays 0.
                if (!mob.level().hasChunksAt(feet.offset(-3, -1, -3), feet.offset(3, 2, 3)) || !GroundTargetFinder.safeGround(mob, feet, false)) continue; int score = 0, grassCount = 0; if (self.settings.seekGrass || habit != SpeciesHabit.NONE) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                        BlockPos ground = feet.offset(dx, -1, dz); if (mob.level().getBlockState(ground).is(Blocks.GRASS_BLOCK) && mob.level().getBlockState(ground.above()).getCollisionShape(mob.level(), ground.above()).isEmpty()) grassCount++; boolean open = mob.level().getBlockState(ground.above()).getCollisionShape(mob.level(), ground.above()).isEmpty();
                        if (open && (habit == SpeciesHabit.EQUINE || habit == SpeciesHabit.WOLF || habit == SpeciesHabit.CAMEL)) score++;
                        if (open && habit == SpeciesHabit.MOOSHROOM && mob.level().getBlockState(ground).is(Blocks.MYCELIUM)) score += 2;
                        if (open && habit == SpeciesHabit.PIG && (mob.level().getBlockState(ground).is(Blocks.DIRT) || mob.level().getBlockState(ground).is(Blocks.COARSE_DIRT) || mob.level().getBlockState(ground).is(Blocks.MUD))) score += 2;
                    }
                // With seekGrass, 3 grass blocks add 12. Goats and llamas gain 3 per block of
                // height, so dy 2 adds 6. The strict > keeps the earliest sample on ties.
                if (self.settings.seekGrass) score += grassCount * 4; if (habit == SpeciesHabit.PASTURE || habit == SpeciesHabit.CHICKEN) score += grassCount; if (habit == SpeciesHabit.GOAT || habit == SpeciesHabit.LLAMA) score += dy * 3; if (score > best) { best = score; destination = point; grass = self.settings.seekGrass && grassCount > 0; } break;
            }
        }
        return destination == null ? null : new Plan(destination, now, now + self.settings.travelDurationTicks, (long) mob.getId() << 32 ^ now, grass, best);
    }
}
