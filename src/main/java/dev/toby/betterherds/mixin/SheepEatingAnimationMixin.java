/*
 * Handles sheep entity event 61 by zeroing the eating animation counter.
 */
package dev.toby.betterherds.mixin;

import net.minecraft.world.entity.animal.sheep.Sheep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Sheep.class)
public class SheepEatingAnimationMixin {
    @Shadow
    private int eatAnimationTick;

    // Event 61 is sent when grazing stops and resets the eating animation on the client.
    @Inject(method = "handleEntityEvent", at = @At("HEAD"), cancellable = true)
    private void herdStopEating(byte status, CallbackInfo ci) {
        // Cancelling keeps vanilla handleEntityEvent from also processing this status after the
        // counter is cleared.
        if (status == 61) {
            eatAnimationTick = 0;
            ci.cancel();
        }
    }
}
