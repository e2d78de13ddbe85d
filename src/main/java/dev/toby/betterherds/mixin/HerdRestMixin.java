/*
 * Stops vanilla random strolling from starting or continuing on the server while herd logic is
 * steering an attached mob that is resting, seeking its herd or moving for environmental reasons,
 * so the two do not compete for navigation.
 */
package dev.toby.betterherds.mixin;

import dev.toby.betterherds.BetterHerds;
import dev.toby.betterherds.behavior.HerdBehavior;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RandomStrollGoal.class)
public class HerdRestMixin {
    @Shadow @Final protected PathfinderMob mob;

    @Inject(method = {"canUse", "canContinueToUse"}, at = @At("HEAD"), cancellable = true)
    private void herdRest(CallbackInfoReturnable<Boolean> cir) {
        // On the client, or with no manager, the vanilla goal decides unchanged.
        if (mob.level().isClientSide() || BetterHerds.manager() == null) return;
        HerdBehavior b = BetterHerds.manager().behavior(mob);
        // Panic lifts the block, and flags count only if the behavior was evaluated within the
        // last 25 game ticks, so stale state stops suppressing strolls.
        if (b != null && b.attached && (b.resting || b.seekingHerd || b.environmentalMovement)
                && !b.panic.active(mob.level().getGameTime())
                && mob.level().getGameTime() - b.lastEvaluation <= 25) {
            cir.setReturnValue(false);
        }
    }
}
