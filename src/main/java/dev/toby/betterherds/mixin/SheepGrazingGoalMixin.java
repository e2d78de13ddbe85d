/*
 * Keeps sheep from grazing while herd logic moves them. EatBlockGoal refuses to start or continue
 * for an attached sheep that still has an unfinished navigation path, or that is panicking with
 * panic enabled. When the goal stops, entity event 61 is broadcast, and SheepEatingAnimationMixin
 * handles it by clearing the eating animation.
 */
package dev.toby.betterherds.mixin;

import dev.toby.betterherds.BetterHerds;
import dev.toby.betterherds.behavior.HerdBehavior;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.animal.sheep.Sheep;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EatBlockGoal.class)
public class SheepGrazingGoalMixin {
    @Shadow
    @Final
    private Mob mob;

    @Inject(method = {"canUse", "canContinueToUse"}, at = @At("HEAD"), cancellable = true)
    private void herdMovementPreventsEating(CallbackInfoReturnable<Boolean> cir) {
        // Other mobs using EatBlockGoal keep vanilla behavior.
        if (!(mob instanceof Sheep sheep) || BetterHerds.manager() == null) return;
        HerdBehavior b = BetterHerds.manager().behavior(sheep);
        // An unfinished navigation means the sheep is still following a path, so eating would halt
        // it mid-move.
        if (b != null && b.attached && (!mob.getNavigation().isDone()
                || (b.settings.panicEnabled && b.panic.active(mob.level().getGameTime())))) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "stop", at = @At("TAIL"))
    private void clearClientEatingAnimation(CallbackInfo ci) {
        // Any sheep with a behavior gets the event, whether attached or not.
        if (mob instanceof Sheep sheep && BetterHerds.manager() != null && BetterHerds.manager().behavior(sheep) != null) {
            mob.level().broadcastEntityEvent(mob, (byte) 61);
        }
    }
}
