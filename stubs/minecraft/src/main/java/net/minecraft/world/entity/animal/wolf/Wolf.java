// Stand-in for Minecraft's wolf: wild wolves prey on sheep and foxes.
package net.minecraft.world.entity.animal.wolf;

import java.util.function.BiPredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    /**
     * Only sheep and foxes here; Minecraft's wolf prey selector also takes rabbits.
     */
    public static final BiPredicate<LivingEntity, ServerLevel> PREY_SELECTOR =
            (entity, level) -> entity.getType() == EntityType.SHEEP || entity.getType() == EntityType.FOX;

    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(8, new RandomStrollGoal(this, 1.0));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.BEEF); }
}
