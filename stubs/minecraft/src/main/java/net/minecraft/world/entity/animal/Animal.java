// Stand-in for Minecraft's animal: babies at half size, love mode and food.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends PathfinderMob {
    private boolean baby;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    @Override
    public boolean isBaby() { return baby; }
    public void setBaby(boolean baby) { this.baby = baby; }
    @Override
    protected double sizeScale() { return baby ? 0.5 : 1.0; }
    /**
     * Always false here, unlike Minecraft, where an animal fed its food stays in love mode for a
     * while.
     */
    public boolean isInLove() { return false; }
    public boolean isFood(ItemStack stack) { return false; }

    /** The vanilla panic, stroll and look-around goals most farm animals register. */
    protected void addGrazerGoals(double panicSpeed, int strollPriority) {
        goalSelector.addGoal(1, new PanicGoal(this, panicSpeed));
        goalSelector.addGoal(strollPriority, new RandomStrollGoal(this, 1.0));
        goalSelector.addGoal(strollPriority + 2, new RandomLookAroundGoal(this));
    }
}
