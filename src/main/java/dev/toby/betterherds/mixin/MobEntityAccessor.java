/*
 * Exposes Mob's goalSelector through a generated accessor so herd code can reach its goals.
 */
package dev.toby.betterherds.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface MobEntityAccessor {
    @Accessor("goalSelector")
    GoalSelector betterHerds$getGoalSelector();
}
