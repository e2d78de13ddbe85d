// Stand-in for Minecraft's camel: its brain sits it down and stands it up now and then (no other brain behaviour runs).
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Camel extends AbstractHorse {
    private static final int POSE_TRANSITION_TICKS = 40;
    private final Brain<Camel> brain = new Brain<>();
    private boolean sitting;
    private long poseChangeTick = -POSE_TRANSITION_TICKS;

    public Camel(EntityType<? extends Camel> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {}

    @Override
    protected boolean grazes() { return false; }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.CACTUS); }

    public Brain<Camel> getBrain() { return brain; }
    public boolean isCamelSitting() { return sitting; }
    /**
     * Always false here, unlike Minecraft, where a ridden camel dashes when its rider jumps.
     */
    public boolean isDashing() { return false; }
    public boolean isInPoseTransition() { return level().getGameTime() - poseChangeTick < POSE_TRANSITION_TICKS; }
    public boolean refuseToMove() { return isCamelSitting() || isInPoseTransition(); }

    public void sitDown() {
        if (sitting) return;
        sitting = true;
        poseChangeTick = level().getGameTime();
    }

    public void standUp() {
        if (!sitting) return;
        sitting = false;
        poseChangeTick = level().getGameTime();
    }

    public void standUpInstantly() {
        sitting = false;
        poseChangeTick = -POSE_TRANSITION_TICKS;
    }

    @Override
    public void tick() {
        super.tick();
        if (refuseToMove()) getNavigation().stop();
        // Here the tick itself rolls 1 in 400 to sit or stand; in Minecraft the camel's brain
        // behaviours make this choice.
        if (!sitting && getNavigation().isDone() && random.nextInt(400) == 0) sitDown();
        else if (sitting && random.nextInt(400) == 0) standUp();
    }
}
