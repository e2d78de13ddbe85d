/*
 * Keeps a camel standing while CamelAlarm reports it active by cancelling sitDown at its head, so
 * none of the vanilla sitting logic runs.
 */
package dev.toby.betterherds.mixin;

import dev.toby.betterherds.behavior.CamelAlarm;

import net.minecraft.world.entity.animal.camel.Camel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camel.class)
public class CamelAlarmMixin {
    @Inject(method = "sitDown", at = @At("HEAD"), cancellable = true)
    private void herdAlarmKeepsCamelStanding(CallbackInfo ci) {
        if (CamelAlarm.active((Camel) (Object) this)) ci.cancel();
    }
}
