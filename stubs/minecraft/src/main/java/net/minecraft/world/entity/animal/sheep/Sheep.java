// Stand-in for Minecraft's sheep: grazes with EatBlockGoal; entity event 10 starts the head-down eating animation.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private int eatAnimationTick;

    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {
        addGrazerGoals(1.25, 6);
        goalSelector.addGoal(5, new EatBlockGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT); }

    @Override
    public void handleEntityEvent(byte event) {
        // The 40-tick count matches Minecraft, but the head scale read from it is plain on or off
        // here, with no easing in or out and partialTick ignored.
        if (event == 10) eatAnimationTick = 40;
        else super.handleEntityEvent(event);
    }

    /** 1 while the head is down eating, else 0. */
    public float getHeadEatPositionScale(float partialTick) { return eatAnimationTick > 0 ? 1F : 0F; }

    @Override
    public void tick() {
        super.tick();
        if (eatAnimationTick > 0) eatAnimationTick--;
    }
}
