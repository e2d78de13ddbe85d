// Stand-in for Minecraft's ocelot.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Ocelot extends Animal {
    public Ocelot(EntityType<? extends Ocelot> type, Level level) { super(type, level); }

    /**
     * Only strolling here; Minecraft ocelots also hunt chickens.
     */
    @Override
    protected void registerGoals() { goalSelector.addGoal(7, new RandomStrollGoal(this, 0.8)); }
}
