/*
 * A goal-selector goal that walks a herd member along ground paths toward behavior.desired;
 * alarmOnly picks whether it runs only during an active herd panic or only outside one. canUse
 * finds a path ahead of time and start hands it to navigation. tick rechecks eligibility, progress
 * and repath timers, and stop releases the path and sets a rest in behavior.nextMoveAllowed. The
 * goal recognizes its path by object identity, so anything else replacing the navigation path ends
 * it at the next check.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.math.Vec2;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Owns a freshly found path until replaced, completed, interrupted, or observed failing. */
public final class HerdGoal extends Goal {
    private final HerdBehavior behavior;
    private final boolean alarmOnly;
    /**
     * Path found by canUse and consumed by start.
     */
    private GroundTargetFinder.Target prepared;
    /**
     * The Path object navigation held right after this goal's last moveTo.
     */
    private Path ownedPath;
    private long stopAt;
    private long nextPathAt;
    private long progressAt;
    private Vec3 progressPosition;
    private boolean running;
    /**
     * Set by the finder's callback when the search was postponed rather than failed.
     */
    private boolean deferred;

    private GroundTargetFinder.Target findPath(long now) {
        deferred = false;
        GroundTargetFinder.Target target = GroundTargetFinder.find(behavior.mob, behavior.desired, behavior.manager, () -> deferred = true);
        // A postponed search is retried after 2 to 4 ticks.
        if (deferred) behavior.nextMoveAllowed = now + 2 + behavior.mob.getRandom().nextInt(3);
        return target;
    }

    public HerdGoal(HerdBehavior behavior, boolean alarmOnly) {
        this.behavior = behavior;
        this.alarmOnly = alarmOnly;
        // With the MOVE flag, the goal selector does not run this goal alongside other goals that
        // claim MOVE.
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        long now = behavior.mob.level().getGameTime();
        if (!eligible(now) || now < behavior.nextMoveAllowed || !behavior.mob.onGround()) return false;
        // Navigation already in progress is not interrupted unless it comes from vanilla wandering
        // or horse panic.
        if (!behavior.mob.getNavigation().isDone() && !HerdEligibility.isVanillaWandering(behavior.mob)) return false;
        prepared = findPath(now);
        if (prepared == null) {
            // A postponed search is not counted as a failure; only a real miss calls pathFailed.
            if (!deferred) behavior.pathFailed(now);
            return false;
        }
        return true;
    }

    private boolean eligible(long now) {
        // Comparing alarmOnly with the panic state makes an alarm goal eligible only during an
        // active, enabled panic and a normal goal only outside one.
        return behavior.attached && behavior.manager.config().enabled && behavior.settings.enabled && behavior.hasFreshDirection(now)
            && alarmOnly == (behavior.settings.panicEnabled && behavior.panic.active(now)) && HerdEligibility.freeToHerd(behavior.mob)
            && !HerdEligibility.hasImportantGoal(behavior.mob);
    }

    @Override
    public void start() {
        long now = behavior.mob.level().getGameTime();
        // running stays false if navigation refused the path; tick then ends the goal.
        running = prepared != null && startPath(prepared);
        prepared = null;
        // Herd duration plus 0 to 29 ticks of jitter; alarm goals ignore stopAt.
        stopAt = now + behavior.manager.config().herdDurationTicks + behavior.mob.getRandom().nextInt(30);
        nextPathAt = now + behavior.manager.config().repathIntervalTicks + behavior.mob.getRandom().nextInt(10);
        progressAt = now;
        progressPosition = behavior.mob.position();
    }

    private boolean startPath(GroundTargetFinder.Target target) {
        double speed = behavior.settings.movementSpeed * behavior.speedFactor * behavior.equinePaceScale * (alarmOnly ? behavior.settings.panicSpeedMultiplier : 1.0);
        // Speed is capped at 2.5; factors 1.0 times 1.2 times 1.0 times a panic multiplier of 2.5
        // give 3.0, which is cut to 2.5.
        if (!behavior.mob.getNavigation().moveTo(target.path(), Math.min(2.5, speed))) return false;
        ownedPath = behavior.mob.getNavigation().getPath();
        behavior.target = target.position();
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        long now = behavior.mob.level().getGameTime();
        // The path identity check ends the goal as soon as something else sets a new path.
        return running && (alarmOnly || now < stopAt) && eligible(now) && behavior.mob.getNavigation().getPath() == ownedPath;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        long now = behavior.mob.level().getGameTime();
        if (!canContinueToUse()) {
            stopOwnedPath();
            running = false;
            return;
        }
        // Moving more than 0.4 blocks (0.16 squared) counts as progress and clears failures;
        // standing still for stuckTimeoutTicks counts as a path failure.
        if (behavior.mob.position().distanceToSqr(progressPosition) > 0.16) {
            behavior.failures = 0;
            progressPosition = behavior.mob.position();
            progressAt = now;
        } else if (now - progressAt >= behavior.manager.config().stuckTimeoutTicks) {
            behavior.pathFailed(now);
            stopOwnedPath();
            running = false;
            return;
        }
        if ((now >= nextPathAt || behavior.mob.getNavigation().isDone()) && now >= behavior.nextMoveAllowed && behavior.mob.onGround()) {
            // Alarm goals repath every 10 to 13 ticks; other goals use the configured interval
            // plus 0 to 3 ticks.
            nextPathAt = now + (alarmOnly ? 10 : behavior.manager.config().repathIntervalTicks) + behavior.mob.getRandom().nextInt(4);
            // Keep the current path while its target is still far off and lies along the desired direction.
            if (!behavior.mob.getNavigation().isDone() && behavior.target != null) {
                Vec2 stillWanted = new Vec2(behavior.target.getX() + 0.5 - behavior.mob.getX(),
                    behavior.target.getZ() + 0.5 - behavior.mob.getZ());
                // A target more than 2.5 blocks away and within about 37 degrees of the desired
                // direction (cosine above 0.8) keeps the current path.
                if (stillWanted.length() > 2.5 && stillWanted.normalized().dot(behavior.desired.normalized()) > 0.8) return;
            }
            GroundTargetFinder.Target target = findPath(now);
            if (target != null) startPath(target);
            else if (behavior.mob.getNavigation().isDone() && !deferred) {
                behavior.pathFailed(now);
                running = false;
            }
        }
    }

    private void stopOwnedPath() {
        // Stops navigation only if it still follows this goal's path, leaving another goal's path
        // alone.
        if (ownedPath != null && behavior.mob.getNavigation().getPath() == ownedPath) behavior.mob.getNavigation().stop();
        ownedPath = null;
    }

    @Override
    public void stop() {
        stopOwnedPath();
        prepared = null;
        running = false;
        behavior.target = null;
        long now = behavior.mob.level().getGameTime();
        // A normal goal stopping during an active panic leaves nextMoveAllowed unchanged, adding
        // no rest delay.
        if (!alarmOnly && behavior.panic.active(now)) return;
        // The rest is uniform in restMin..restMax ticks, and alarm goals cap it at 10; Math.max
        // never shortens a delay that is already set.
        int rest = behavior.manager.config().restMinTicks + behavior.mob.getRandom()
            .nextInt(behavior.manager.config().restMaxTicks - behavior.manager.config().restMinTicks + 1);
        behavior.nextMoveAllowed = Math.max(behavior.nextMoveAllowed, now + (alarmOnly ? Math.min(rest, 10) : rest));
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isAlarmGoal() {
        return alarmOnly;
    }
}
