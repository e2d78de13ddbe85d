// Stand-in for Minecraft's goat, whose AI is a brain (no brain behaviours run in this stand-in).
package net.minecraft.world.entity.animal.goat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Goat extends Animal {
    public Goat(EntityType<? extends Goat> type, Level level) { super(type, level); }
    private final Brain<Goat> brain = new Brain<>();

    public Brain<Goat> getBrain() { return brain; }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT); }
}
