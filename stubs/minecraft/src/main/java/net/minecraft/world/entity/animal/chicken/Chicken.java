// Stand-in for Minecraft's chicken.
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public Chicken(EntityType<? extends Chicken> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() { addGrazerGoals(1.4, 5); }

    /**
     * Only wheat seeds here; Minecraft chickens also take other seeds.
     */
    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT_SEEDS); }
}
