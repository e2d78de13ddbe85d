// Stand-in for Minecraft's fox.
package net.minecraft.world.entity.animal.fox;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    public Fox(EntityType<? extends Fox> type, Level level) { super(type, level); }

    /**
     * Only strolling here; Minecraft foxes also hunt, sleep and flee.
     */
    @Override
    protected void registerGoals() { goalSelector.addGoal(10, new RandomStrollGoal(this, 1.0)); }
}
