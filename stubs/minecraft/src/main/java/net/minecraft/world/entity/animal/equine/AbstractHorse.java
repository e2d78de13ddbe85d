// Stand-in for Minecraft's horse family: grazing now and then on grass, rearing when hit.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public abstract class AbstractHorse extends Animal {
    private int eatingTicks, standingTicks;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() { addGrazerGoals(1.2, 6); }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT) || stack.is(Items.APPLE); }

    protected boolean grazes() { return true; }

    public boolean isEating() { return eatingTicks > 0; }
    public void setEating(boolean eating) { eatingTicks = eating ? 50 : 0; }
    public boolean isStanding() { return standingTicks > 0; }
    public void clearStanding() { standingTicks = 0; }

    @Override
    public boolean hurt(LivingEntity attacker, float amount) {
        // The horse rears on every hit here, even one that super.hurt refuses, while Minecraft's
        // horse rears only on some of the hits that land.
        standingTicks = 20;
        eatingTicks = 0;
        return super.hurt(attacker, amount);
    }

    @Override
    public void tick() {
        super.tick();
        if (eatingTicks > 0) eatingTicks--;
        if (standingTicks > 0) standingTicks--;
        if (grazes() && !isEating() && !isStanding() && getNavigation().isDone() && random.nextInt(300) == 0
                && level().getBlockState(blockPosition().below()).is(Blocks.GRASS_BLOCK)) setEating(true);
    }
}
