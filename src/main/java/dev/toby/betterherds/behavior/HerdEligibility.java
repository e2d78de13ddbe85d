/*
 * Decides whether a pathfinding mob may currently be steered by herding. It combines entity state,
 * species-specific brain memories and the goals running in the mob's goal selector. freeToHerd
 * first rejects mobs that are dead, mounted, leashed, in fluids, burning, targeting, breeding or
 * not using ground navigation, then applies horse, llama, camel, goat and tamable checks.
 * hasImportantGoal and isVanillaWandering both scan the running wrapped goals; ambient wandering,
 * and horse panic while the herd's own alarm is active, count as interruptible rather than
 * important. HerdGoal calls all three public checks when deciding to start or keep a herd move.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.BetterHerds;
import dev.toby.betterherds.mixin.MobEntityAccessor;

import java.util.Optional;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.schedule.Activity;

/** State and running-goal checks deciding whether a mob may be moved by herding. */
public final class HerdEligibility {
    private HerdEligibility() {
    }

    /**
     * Uses the strict horse rule, so a grazing horse is rejected here.
     */
    public static boolean freeToHerd(PathfinderMob mob) {
        return freeToHerd(mob, false);
    }

    /**
     * A rearing horse is always rejected; a grazing horse is rejected only when allowHorseGrazing
     * is false, since && binds tighter than || in the horse check below.
     */
    public static boolean freeToHerd(PathfinderMob mob, boolean allowHorseGrazing) {
        // Any one of these states disqualifies the mob, and so does any navigator that is not a
        // GroundPathNavigation.
        if (!mob.isAlive() || mob.isRemoved() || mob.isNoAi() || mob.isPassenger() || mob.isVehicle() || mob.isLeashed()
            || mob.isInWater() || mob.isInLava() || mob.isOnFire() || mob.isSleeping() || mob.getTarget() != null || mob.isAggressive()
            || !(mob.getNavigation() instanceof GroundPathNavigation)) return false;
        if (mob instanceof Animal animal && animal.isInLove()) return false;
        if (mob instanceof AbstractHorse horse && (!allowHorseGrazing && horse.isEating() || horse.isStanding())) return false;
        if (mob instanceof Llama llama && llama.inCaravan()) return false;
    // Camels are brain-driven, so their checks read memories and the active activity instead of
    // goals. A panicking camel stays eligible only when CamelAlarm.controlsEscape returns true for
    // it.
    if (mob instanceof Camel camel) {
      Brain<Camel> brain = camel.getBrain();
      Optional<WalkTarget> walk = brain.getMemory(MemoryModuleType.WALK_TARGET);
      // A baby walking after a living adult keeps following it instead of herding.
      if (camel.isBaby() && walk.isPresent() && walk.get().getTarget() instanceof EntityTracker tracker
          && tracker.getEntity() instanceof Camel adult && !adult.isBaby() && adult.isAlive())
        return false;
      if (camel.isCamelSitting() || camel.isInPoseTransition() || camel.isDashing()
          || !brain.isActive(Activity.IDLE)
          || brain.hasMemoryValue(MemoryModuleType.IS_PANICKING) && !CamelAlarm.controlsEscape(camel)
          || brain.hasMemoryValue(MemoryModuleType.TEMPTING_PLAYER)
          || brain.hasMemoryValue(MemoryModuleType.BREED_TARGET)) return false;
    }
    if (mob instanceof Goat goat) {
      Brain<Goat> brain = goat.getBrain();
      Optional<WalkTarget> walk = brain.getMemory(MemoryModuleType.WALK_TARGET);
      // Same follow-the-adult rule as for camels: a baby goat walking toward a living adult goat
      // is left alone.
      if (goat.isBaby() && walk.isPresent() && walk.get().getTarget() instanceof EntityTracker tracker
          && tracker.getEntity() instanceof Goat adult && !adult.isBaby() && adult.isAlive())
        return false;
      // Goats must be in the idle activity and hold none of these memories; unlike camels, any
      // panic memory rejects them outright.
      if (!brain.isActive(Activity.IDLE)
          || brain.hasMemoryValue(MemoryModuleType.TEMPTING_PLAYER)
          || brain.hasMemoryValue(MemoryModuleType.BREED_TARGET)
          || brain.hasMemoryValue(MemoryModuleType.IS_PANICKING)
          || brain.hasMemoryValue(MemoryModuleType.RAM_TARGET)
          || brain.hasMemoryValue(MemoryModuleType.LONG_JUMP_MID_JUMP)) return false;
        }
        // Non-tamable mobs pass here; a tamable one passes only when it is neither ordered to sit
        // nor in the sitting pose.
        return !(mob instanceof TamableAnimal tameable) || !tameable.isOrderedToSit() && !tameable.isInSittingPose();
    }

    public static boolean hasImportantGoal(PathfinderMob mob) {
        for (WrappedGoal goal : ((MobEntityAccessor) mob).betterHerds$getGoalSelector().getAvailableGoals()) {
            // A running goal counts as important only if it claims MOVE or JUMP and is none of
            // these: a herd goal, a random stroll, a goal of exactly class RandomLookAroundGoal
            // (subclasses still count), or a panic goal while horseAlarm holds. For example, any
            // other running goal that claims MOVE makes this return true.
            if (!goal.isRunning() || goal.getGoal() instanceof HerdGoal
                || goal.getGoal() instanceof PanicGoal && horseAlarm(mob)
                || goal.getGoal() instanceof RandomStrollGoal || goal.getGoal().getClass() == RandomLookAroundGoal.class
                || !(goal.getFlags().contains(Goal.Flag.MOVE) || goal.getFlags().contains(Goal.Flag.JUMP))) continue;
            return true;
        }
        return false;
    }

    public static boolean isVanillaWandering(PathfinderMob mob) {
        for (WrappedGoal goal : ((MobEntityAccessor) mob).betterHerds$getGoalSelector().getAvailableGoals()) {
            // True when the current movement comes from a running random stroll, or from horse
            // panic during a herd alarm; HerdGoal uses this to let herding replace navigation that
            // is already in progress.
            if (goal.isRunning() && (goal.getGoal() instanceof RandomStrollGoal
                    || goal.getGoal() instanceof PanicGoal && horseAlarm(mob)))
                return true;
        }
        return false;
    }

    private static boolean horseAlarm(PathfinderMob mob) {
        // Camels are excluded by name even when they pass the horse type test. The result is also
        // false before the manager exists or for mobs without a herd behavior.
        if (!(mob instanceof AbstractHorse) || mob instanceof Camel || BetterHerds.manager() == null) return false;
        HerdBehavior behavior = BetterHerds.manager().behavior(mob);
        // True only while that herd behavior has panic enabled and its panic state is active at
        // the current game time.
        return behavior != null && behavior.settings.panicEnabled && behavior.panic.active(mob.level().getGameTime());
    }
}
