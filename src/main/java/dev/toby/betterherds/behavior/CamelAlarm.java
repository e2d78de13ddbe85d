package dev.toby.betterherds.behavior;

import dev.toby.betterherds.BetterHerds;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.camel.Camel;

/**
 * Decides when a camel follows the herd panic alarm instead of its own behavior.
 */
public final class CamelAlarm {
    private CamelAlarm() {
    }

    /**
     * Returns whether this camel is in an active herd panic and free to flee. Player lures
     * and breeding take precedence.
     */
    public static boolean active(Camel camel) {
        // Server side only. The manager is null before mod initialization.
        if (camel.level().isClientSide() || BetterHerds.manager() == null) {
            return false;
        }
        HerdBehavior herd = BetterHerds.manager().behavior(camel);
        // Every condition must hold. A rider, leash, fluid, fire, target, lure or breeding partner
        // leaves the camel to its own brain.
        return herd != null
                && herd.attached
                && herd.manager.config().enabled
                && herd.settings.enabled
                && herd.settings.panicEnabled
                && herd.panic.active(camel.level().getGameTime())
                && camel.isAlive()
                && !camel.isNoAi()
                && !camel.isVehicle()
                && !camel.isPassenger()
                && !camel.isLeashed()
                && !camel.isDashing()
                && !camel.isInWater()
                && !camel.isInLava()
                && !camel.isOnFire()
                && !camel.isInLove()
                && camel.getTarget() == null
                && !camel.isAggressive()
                && !camel.getBrain().hasMemoryValue(MemoryModuleType.TEMPTING_PLAYER)
                && !camel.getBrain().hasMemoryValue(MemoryModuleType.BREED_TARGET);
    }

    /** Stands a sitting camel up immediately while the alarm is active. */
    public static void standForAlarm(Camel camel) {
        // Only a camel that currently refuses to move is stood up.
        if (active(camel) && camel.refuseToMove()) {
            camel.standUpInstantly();
        }
    }

    /** Whether the alarm drives the escape now: with no failures, or once the retry cooldown has passed. */
    public static boolean controlsEscape(Camel camel) {
        if (!active(camel)) {
            return false;
        }
        // active() returned true, so the manager and herd are non-null here.
        HerdBehavior herd = BetterHerds.manager().behavior(camel);
        // With no failures the alarm acts at once. After a failure it waits until nextMoveAllowed.
        return herd.failures == 0 || camel.level().getGameTime() >= herd.nextMoveAllowed;
    }
}
