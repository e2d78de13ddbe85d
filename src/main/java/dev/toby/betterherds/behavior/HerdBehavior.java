/*
 * Holds one animal's herding state and decides each tick how it should move. The manager reads
 * nextEvaluation, and evaluate then finds neighbours and updates the shared HerdGroup membership.
 * It also senses the environment and relays panic between animals. Finally it picks exactly one
 * outcome: yield to vanilla, an environment or passage response, baby-goat following, resting,
 * herd search, or boid steering mixed with wander and travel. The outcome is written into desired,
 * forces and status. Other animals' behaviours are reached through the manager, and equine merging
 * rewrites their group fields directly. controlsGoatWalking and hasFreshDirection read evaluate's
 * output only while lastEvaluation is recent, and pathFailed feeds a back-off into
 * nextMoveAllowed.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.config.HerdConfig;
import dev.toby.betterherds.config.SpeciesHabit;
import dev.toby.betterherds.config.SpeciesSettings;
import dev.toby.betterherds.math.BoidSteering;
import dev.toby.betterherds.math.Vec2;
import dev.toby.betterherds.mixin.MobEntityAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.phys.Vec3;

public final class HerdBehavior {
    public final PathfinderMob mob;
    public final SpeciesSettings settings;
    public final HerdManager manager;
    public final PanicMemory panic;
    /**
     * Equine groups move at the pace of their slowest member, so the group stays together
     * instead of faster horses running ahead alone.
     */
    public double equinePaceScale = 1.0;
    public final HerdTravel travel = new HerdTravel();
    public final HerdSearch search = new HerdSearch();
    public final HerdEnvironment environment = new HerdEnvironment();
    /**
     * Set true only by respond and cleared at the start of every evaluate, so it marks that the
     * last evaluation chose an environment or passage response.
     */
    public boolean environmentalMovement;
    /**
     * Fixed at construction, within 1 ± speedVariation.
     */
    public final double speedFactor; // Personal variation around vanilla speed.
    public long nextEvaluation;
    public long nextMoveAllowed;
    /**
     * Long.MIN_VALUE means never evaluated; both freshness checks treat it as stale.
     */
    public long lastEvaluation = Long.MIN_VALUE;
    public Vec2 desired = Vec2.ZERO;
    public BoidSteering.Forces forces = BoidSteering.Forces.ZERO;
    public List<Vec3> neighborPositions = List.of();
    public BlockPos target;
    public String status = "waiting";
    /**
     * Capped at 4 by pathFailed, which bounds the back-off shift.
     */
    public int failures;
    public boolean attached = true;
    public HerdGroup group;
    public boolean resting;
    public boolean seekingHerd;
    /**
     * Refreshed whenever a same-group neighbour is seen; updateGroup drops the group after 200
     * ticks without contact.
     */
    private long lastGroupContact;

    /** Species-aware motivation; species habits can be switched off in the settings. */
    public SpeciesHabit habit() {
        // Looks the habit up by the entity type's registry id string, e.g. a namespaced id such as
        // "minecraft:goat".
        return settings.speciesHabits
                ? SpeciesHabit.forId(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString())
                : SpeciesHabit.NONE;
    }

    public boolean controlsGoatWalking() {
        long now = mob.level().getGameTime();
        // An active camel alarm that the escape logic does not own leaves vanilla in charge,
        // whatever the other conditions say.
        if (mob instanceof Camel camel && CamelAlarm.active(camel) && !CamelAlarm.controlsEscape(camel)) return false;
        // Requires a reason to move (grouped with visible neighbours, an environment response, a
        // herd search or a camel alarm) and an evaluation at most 25 ticks old. The search test
        // compares against the exact status literal set in evaluate, so renaming that string
        // changes this result.
        return attached && manager.config().enabled
                && (group != null && !neighborPositions.isEmpty() || environmentalMovement
                        || status.equals("searching for a herd")
                        || mob instanceof Camel camel && CamelAlarm.active(camel))
                && lastEvaluation != Long.MIN_VALUE && now - lastEvaluation <= 25L
                && HerdEligibility.freeToHerd(mob) && !HerdEligibility.hasImportantGoal(mob);
    }
    private final HerdNeighbors neighbors = new HerdNeighbors();
    private double wanderAngle;
    private boolean wasAlarm;

    public HerdBehavior(PathfinderMob mob, SpeciesSettings settings, HerdManager manager) {
        this.mob = mob;
        this.settings = settings;
        this.manager = manager;
        // Seeds panic timing from the UUID halves XORed, the same seed later used when this animal
        // founds a group.
        this.panic = new PanicMemory(mob.getUUID().getMostSignificantBits() ^ mob.getUUID().getLeastSignificantBits());
        // Example: speedVariation 0.1 and a random draw of 0.75 give 1 + (0.5 × 0.1) = 1.05.
        speedFactor = 1.0 + (mob.getRandom().nextDouble() * 2.0 - 1.0) * settings.speedVariation;
        this.wanderAngle = mob.getRandom().nextDouble() * Math.PI * 2.0;
        // Staggers first evaluations: with interval 20 and jitter 10, nextInt(31) puts the first
        // one 1 to 31 ticks ahead.
        this.nextEvaluation = mob.level().getGameTime() + 1L
                + mob.getRandom().nextInt(manager.config().updateIntervalTicks + manager.config().intervalJitterTicks + 1);
    }

    public boolean hasFreshDirection(long now) {
        // The window is interval + jitter + 20 ticks, e.g. 20 + 10 + 20 = 50. The direction must
        // also have a length of at least 0.1 (squared 0.01), so yielding or resting results count
        // as not fresh.
        return lastEvaluation != Long.MIN_VALUE
                && now - lastEvaluation <= manager.config().updateIntervalTicks + manager.config().intervalJitterTicks + 20
                && desired.lengthSquared() >= 0.01;
    }

    public void evaluate(long now) {
        HerdConfig config = manager.config();
        // Rescheduled before anything else so every early return below still has a next
        // evaluation.
        nextEvaluation = now + config.updateIntervalTicks + mob.getRandom().nextInt(config.intervalJitterTicks + 1);
        List<PathfinderMob> nearby = neighbors.find(mob, settings, manager);
        updateGroup(nearby, now);
        // These flags are reset here so an early return cannot leave values from the previous
        // evaluation.
        resting = false;
        seekingHerd = false;
        environmentalMovement = false;
        // Environment sensing runs even when vanilla keeps control of the animal.
        environment.sense(this, now);

        // Stop vanilla grazing while the herd is roaming rather than resting.
        if (mob instanceof AbstractHorse horse && horse.isEating() && group != null && !nearby.isEmpty()
                && HerdEligibility.freeToHerd(mob, true) && !HerdEligibility.hasImportantGoal(mob)
                && !group.resting(now, config.groupRoamTicks, config.groupRestTicks,
                        mob.getUUID().getLeastSignificantBits(), config.groupTimingVariation,
                        config.individualTransitionTicks)) {
            horse.setEating(false);
        }

        if (settings.panicEnabled) {
            // Panic is read from this animal and from every neighbour, so it spreads one neighbour
            // hop per evaluation.
            observePanic(mob, now, config);
            for (PathfinderMob neighbor : nearby) observePanic(neighbor, now, config);
            // An active panic interrupts grazing and rearing of unridden, unleashed horses.
            if (panic.active(now) && mob instanceof AbstractHorse horse
                    && !horse.isVehicle() && !horse.isPassenger() && !horse.isLeashed()) {
                horse.setEating(false);
                horse.clearStanding();
            }
        }
        // Sitting camels stand up when an alarm reaches them.
        if (mob instanceof Camel camel) CamelAlarm.standForAlarm(camel);

        // Runs before the vanilla check so equinePaceScale is recomputed even for animals that
        // yield.
        updateEquinePace(nearby);

        // Tamed animals or animals running important goals are left to vanilla.
        if (!HerdEligibility.freeToHerd(mob) || HerdEligibility.hasImportantGoal(mob)) {
            desired = Vec2.ZERO;
            forces = BoidSteering.Forces.ZERO;
            neighborPositions = List.of();
            // A wolf with a target is shown as combat when it is tame or the target fails the prey
            // selector, otherwise as hunting.
            status = mob instanceof Wolf wolf && wolf.getTarget() != null
                    ? wolf.isTame() || !Wolf.PREY_SELECTOR.test(wolf.getTarget(), (ServerLevel)wolf.level())
                        ? "Combat (vanilla)" : "Hunting with pack"
                    : "yielding to vanilla";
            // Stamped even when yielding; because desired is zero, hasFreshDirection still reports
            // false.
            lastEvaluation = now;
            return;
        }

        List<BoidSteering.Neighbor> samples = new ArrayList<>(nearby.size());
        List<PathfinderMob> companions = new ArrayList<>();
        Vec2 outsiders = Vec2.ZERO;
        List<Vec3> positions = new ArrayList<>(nearby.size());
        double speedSum = 0.0;
        // Companions are neighbours whose behaviour holds the very same group object. All others
        // only push away, with a strength that falls linearly to zero at twice the separation
        // radius. Example: radius 2 gives range 4, so an outsider 1 block away pushes with weight
        // 0.75.
        for (PathfinderMob other : nearby) {
            Vec2 otherVel = horizontal(other.getDeltaMovement());
            HerdBehavior otherBehavior = manager.behavior(other);
            if (otherBehavior != null && otherBehavior.group == group) {
                companions.add(other);
                samples.add(new BoidSteering.Neighbor(other.getId(), horizontal(other.position()), otherVel));
            } else {
                // Animals outside the own group still repel.
                Vec2 away = horizontal(mob.position()).subtract(horizontal(other.position()));
                double range = settings.separationRadius * 2.0;
                if (away.length() < range) outsiders = outsiders.add(away.normalized().scale(1.0 - away.length() / range));
            }
            positions.add(other.position());
            speedSum += otherVel.length();
        }
        // Snapshot of every nearby position, companions and outsiders alike.
        neighborPositions = List.copyOf(positions);
        boolean alarm = settings.panicEnabled && panic.active(now);
        // Fires only on the evaluation where the alarm turns on, not on each alarmed one.
        if (alarm && !wasAlarm) {
            // A fresh alarm clears any path-failure back-off so the animal can react at once.
            nextMoveAllowed = now;
            failures = 0;
        }
        wasAlarm = alarm;
        if (!alarm) {
            HerdEnvironment.Response social = environment.social(this, companions, now);
            if (social == null) social = environment.weather(this, companions, now);
            if (social != null) {
                HerdEnvironment.Response passage = HerdPassage.guide(this, companions);
                // A passage guide overrides a social or weather response only when that response
                // actually moves the animal.
                if (passage != null && social.direction().lengthSquared() > 0.0) social = passage;
                respond(social, now);
                return;
            }
            // Without a social or weather response, a passage guide may still lead the animal.
            HerdEnvironment.Response passage = HerdPassage.guide(this, companions);
            if (passage != null) {
                respond(passage, now);
                return;
            }
        }

        // Baby goats follow the nearest adult goat, or search for a herd when none is near.
        if (!alarm && mob instanceof Goat goat && goat.isBaby()) {
            // Picks the closest adult goat by squared distance among neighbours.
            PathfinderMob adult = nearby.stream()
                    .filter(m -> m instanceof Goat g && !g.isBaby())
                    .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
            if (adult == null) desired = search.direction(this, now);
            else {
                Vec2 toAdult = horizontal(adult.position()).subtract(horizontal(mob.position()));
                // Closer than 3 blocks the kid stops, and it then counts as resting next to the
                // adult.
                desired = toAdult.length() > 3.0 ? toAdult.normalized() : Vec2.ZERO;
            }
            seekingHerd = desired.lengthSquared() > 0.0;
            resting = adult != null && !seekingHerd;
            forces = BoidSteering.Forces.ZERO;
            status = seekingHerd ? "searching for a herd" : adult == null ? "looking for adult goats" : "near an adult goat";
            lastEvaluation = now;
            return;
        }

        // The group alternates between roaming and resting on its own schedule.
        resting = !alarm && group != null && !companions.isEmpty() && group.resting(now, config.groupRoamTicks,
                config.groupRestTicks, mob.getUUID().getLeastSignificantBits(), config.groupTimingVariation,
                config.individualTransitionTicks);
        if (resting) {
            respond(environment.idle(this, companions, now), now);
            return;
        }

        // Without companions the animal searches for a herd.
        if (companions.isEmpty() && !alarm) {
            desired = search.direction(this, now);
            seekingHerd = desired.lengthSquared() > 0.0;
            forces = BoidSteering.Forces.ZERO;
            status = seekingHerd ? "searching for a herd" : "no distant target: local wandering";
            lastEvaluation = now;
            return;
        }

        // The average neighbour speed is scaled so that 0.20 blocks per tick gives the full boost.
        // Example: an average of 0.10 yields 0.5 × movingAlignmentBoost, which raises the
        // alignment weight by that factor.
        double moving = nearby.isEmpty() ? 0.0
                : Math.min(1.0, speedSum / nearby.size() / 0.20) * settings.movingAlignmentBoost;
        forces = BoidSteering.calculate(mob.getId(), horizontal(mob.position()), samples, new BoidSteering.Weights(
                settings.separationRadius,
                settings.cohesionWeight * (alarm ? settings.panicCohesionMultiplier : 1.0),
                settings.separationWeight,
                settings.alignmentWeight * (1.0 + moving) * (alarm ? settings.panicAlignmentMultiplier : 1.0)));

        // The wander angle takes a random step of up to ±0.30 radians each evaluation.
        wanderAngle += (mob.getRandom().nextDouble() - 0.5) * 0.60;
        Vec2 wander = new Vec2(Math.cos(wanderAngle), Math.sin(wanderAngle));
        Vec2 current = horizontal(mob.getDeltaMovement());
        // Above a speed of 0.02 (squared 0.0004), wander is mostly the current heading with 20% of
        // the random angle mixed in, which avoids sharp turns.
        if (current.lengthSquared() > 0.0004) wander = current.normalized().blend(wander, 0.20).normalized();

        Vec2 travelDirection = alarm ? Vec2.ZERO : travel.direction(this, companions, now);
        // A pause keeps the idle activity only if idle yields a direction; otherwise the species'
        // pausing label is shown.
        if (!alarm && travel.pausing(now)) {
            HerdEnvironment.Response pause = environment.idle(this, companions, now);
            respond(new HerdEnvironment.Response(pause.direction(),
                    pause.direction().lengthSquared() > 0.0 ? pause.activity() : habit().pausing), now);
            return;
        }
        // Foraging means a grass plan with no travel direction, i.e. the animal has arrived at its
        // pasture.
        boolean foraging = !alarm && travel.plan() != null && travel.plan().grass() && travelDirection.lengthSquared() == 0.0;
        // While foraging, boid forces drop to a quarter and wander is switched off. Outside an
        // alarm and foraging, wander is added at a quarter weight. Outsider repulsion is capped at
        // length 1 and scaled by 0.8.
        Vec2 requested = forces.combined().scale(settings.steeringStrength * (foraging ? 0.25 : 1.0))
                .add(wander.scale(settings.wanderWeight * settings.steeringStrength * (!alarm && !foraging ? 0.25 : 0.0)))
                .add(travelDirection.scale(settings.travelWeight))
                .add(outsiders.clampLength(1.0).scale(0.80));
        if (alarm) {
            // During an alarm, wander and travel are dropped in favour of fleeing; a nearby predator
            // uses a fixed cohesion factor instead of the panic multiplier.
            requested = forces.separation().scale(settings.separationWeight)
                    .add(forces.cohesion().scale(settings.cohesionWeight
                            * (environment.predatorNearby(now) ? 1.20 : settings.panicCohesionMultiplier)))
                    .add(panic.direction(horizontal(mob.position()), now)
                            .scale(settings.panicFleeWeight
                                    + settings.alignmentWeight * settings.panicAlignmentMultiplier));
        }
        // The request is clamped to unit length so the weights only shape its direction and the
        // cap on its strength.
        requested = requested.clampLength(1.0);
        // With an alarm the blend factor is 1.0, so the new direction replaces the old one at once
        // instead of being smoothed.
        desired = desired.blend(requested, alarm ? 1.0 : settings.directionSmoothing).clampLength(1.0);
        // Priority order: predator, startle, generic alarm, pending reaction, foraging, then the
        // species' moving label.
        status = alarm ? environment.predatorNearby(now) ? "Retreating from predator" : panic.startled() ? "Startled by nearby herd" : "herd alarm"
                : panic.pending(now) ? "delayed reaction"
                : foraging ? "Settling in pasture" : habit().moving;
        lastEvaluation = now;
    }

    private void respond(HerdEnvironment.Response response, long now) {
        desired = response.direction();
        forces = BoidSteering.Forces.ZERO;
        // Any response shorter than 0.1 counts as resting.
        resting = desired.lengthSquared() < 0.01;
        environmentalMovement = true;
        status = response.activity();
        lastEvaluation = now;
    }

    /* Leaves the group after a long loss of contact and joins or founds a group when groupless. */
    private void updateGroup(List<PathfinderMob> nearby, long now) {
        // Contact means at least one neighbour in the same group object.
        boolean contact = group != null && nearby.stream().anyMatch(other ->
                manager.behavior(other) != null && manager.behavior(other).group == group);
        if (contact) lastGroupContact = now;
        if (group != null && now - lastGroupContact > 200L) {
            group.leave(mob.getId());
            group = null;
            // Drop the old group's travel destination.
            travel.reject(now);
        }
        // Only equines already in a group try to merge; groupless animals join or found a group
        // just below.
        if (group != null && equine(mob)) mergeEquineGroup(nearby, now);
        // Joins the first neighbour group that accepts within subherdSize. If none accepts, this
        // animal founds its own group seeded from its UUID.
        if (group == null && !nearby.isEmpty()) {
            for (PathfinderMob other : nearby) {
                HerdBehavior behavior = manager.behavior(other);
                if (behavior != null && behavior.group != null
                        && behavior.group.join(mob.getId(), manager.config().subherdSize)) {
                    group = behavior.group;
                    break;
                }
            }
            if (group == null) {
                group = new HerdGroup(now, mob.getUUID().getMostSignificantBits()
                        ^ mob.getUUID().getLeastSignificantBits(), settings.group);
                group.join(mob.getId(), manager.config().subherdSize);
            }
            // Reset so a newly joined or founded group is not dropped at once by the 200-tick
            // contact check.
            lastGroupContact = now;
        }
    }

    private static boolean equine(PathfinderMob mob) {
        // Llamas and camels are excluded even though they pass the AbstractHorse test.
        return mob instanceof AbstractHorse && !(mob instanceof Llama) && !(mob instanceof Camel);
    }

    private void mergeEquineGroup(List<PathfinderMob> nearby, long now) {
        int capacity = manager.config().subherdSize;
        // A group already at capacity never moves.
        if (group.size() >= capacity) return;
        for (PathfinderMob candidate : nearby) {
            HerdBehavior candidateBehavior = manager.behavior(candidate);
            if (candidateBehavior == null || !equine(candidate) || candidateBehavior.group == null
                    || candidateBehavior.group == group) continue;
            // The whole group moves only into a strictly larger group, or into an equal-sized one
            // whose debug id sorts lower. Example: two groups of 2 resolve so that only the one
            // with the higher id moves.
            HerdGroup absorbed = candidateBehavior.group;
            if (group.size() + absorbed.size() > capacity) continue;
            // Only move into a larger group; for equal sizes the debug id ordering is arbitrary but
            // stable, preventing two groups from swapping members at the same time.
            if (absorbed.size() < group.size()
                    || absorbed.size() == group.size() && absorbed.debugId().compareTo(group.debugId()) >= 0) continue;

            // Every member must be loaded and still point at this group. Otherwise the whole merge
            // is abandoned for this evaluation, not just this candidate.
            Set<Integer> members = group.members();
            ArrayList<HerdBehavior> moving = new ArrayList<>();
            for (int id : members) {
                Entity entity = mob.level().getEntity(id);
                HerdBehavior behavior = entity instanceof PathfinderMob memberMob ? manager.behavior(memberMob) : null;
                if (behavior == null || behavior.group != group) return; // Wait until live membership is coherent.
                moving.add(behavior);
            }
            HerdGroup previous = group;
            // Each member is added to the new group before it leaves the old one, and the loop
            // changes the group field of other animals' behaviours too.
            for (HerdBehavior behavior : moving) {
                absorbed.join(behavior.mob.getId(), capacity);
                previous.leave(behavior.mob.getId());
                behavior.group = absorbed;
                behavior.travel.reject(now); // Drop the old group's travel destination.
                // Contact time is refreshed so moved members are not dropped from the new group by
                // the 200-tick timeout.
                behavior.lastGroupContact = now;
            }
            // At most one merge happens per call.
            return;
        }
    }

    private void updateEquinePace(List<PathfinderMob> nearby) {
        equinePaceScale = 1.0;
        if (!equine(mob)) return;
        double own = mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double slowest = own;
        for (PathfinderMob other : nearby) {
            HerdBehavior otherBehavior = manager.behavior(other);
            // Counts equines in the same group, or during an active panic those reacting to the
            // same panic source, as long as they are free to herd.
            if (otherBehavior != null && equine(other)
                    && (otherBehavior.group == group
                            || panic.active(mob.level().getGameTime()) && otherBehavior.panic.sourceId() == panic.sourceId())
                    && HerdEligibility.freeToHerd(other, true)) {
                slowest = Math.min(slowest, other.getAttributeValue(Attributes.MOVEMENT_SPEED));
            }
        }
        // Example: own speed 0.30 with a slowest of 0.225 gives 0.75. A slowest of 0.05 would give
        // 0.167, which is raised to the 0.25 floor.
        if (own > 0.0) equinePaceScale = Math.max(0.25, slowest / own);
    }

    private void observePanic(PathfinderMob other, long now, HerdConfig config) {
        HerdBehavior otherBehavior = manager.behavior(other);
        // Copies the neighbour's panic with the configured delay plus random jitter.
        if (otherBehavior != null) panic.relay(otherBehavior.panic, now,
                config.reactionDelayTicks + mob.getRandom().nextInt(config.reactionJitterTicks + 1));

        // Danger means burning, a recent hit that is still animating, or a running PanicGoal
        // within 100 ticks of being hurt.
        boolean danger = other.isOnFire();
        if (other.getLastHurtByMob() != null
                && other.tickCount - other.getLastHurtByMobTimestamp() <= 100
                && other.hurtTime > 0) {
            danger = true;
        }
        if (other.getLastHurtByMob() != null && other.tickCount - other.getLastHurtByMobTimestamp() <= 100) {
            for (WrappedGoal goal : ((MobEntityAccessor)other).betterHerds$getGoalSelector().getAvailableGoals()) {
                if (goal.isRunning() && goal.getGoal() instanceof PanicGoal) {
                    danger = true;
                    break;
                }
            }
        }
        if (!danger) return;
        Vec2 source = horizontal(other.getLastHurtByMob() == null ? other.position() : other.getLastHurtByMob().position());
        // The victim's entity id fills the high 32 bits and the hurt timestamp the low 32, so
        // every observer of the same hit gets the same signal id.
        long signalId = ((long)other.getId() << 32) ^ (other.getLastHurtByMobTimestamp() & 0xffffffffL);
        // When there is no attacker, the source is the victim itself and the direction is zero.
        // The fallbacks then use the victim's own motion, and failing that the direction from the
        // source toward this animal.
        Vec2 fromSource = horizontal(other.position()).subtract(source).normalized();
        if (fromSource.lengthSquared() < 0.01) fromSource = horizontal(other.getDeltaMovement()).normalized();
        if (fromSource.lengthSquared() < 0.01) fromSource = horizontal(mob.position()).subtract(source).normalized();
        panic.observe(signalId, source, fromSource, now,
                config.reactionDelayTicks + mob.getRandom().nextInt(config.reactionJitterTicks + 1),
                settings.panicDurationTicks);
    }

    public void pathFailed(long now) {
        // Three or more consecutive failures make travel, search and shelter drop their current
        // targets.
        failures = Math.min(4, failures + 1);
        if (failures >= 3) travel.reject(now);
        if (failures >= 3) search.reject(now);
        if (failures >= 3) environment.rejectShelter(now);
        // Exponential back-off: one failure waits 40–59 ticks, two wait 80–99, and four (the cap)
        // wait 320–339.
        long delay = (20L << failures) + mob.getRandom().nextInt(20);
        nextMoveAllowed = now + delay;
        status = "blocked: backing off";
    }

    /**
     * Keeps x and z and discards height, so all steering is planar.
     */
    public static Vec2 horizontal(Vec3 vector) { return new Vec2(vector.x, vector.z); }

}
