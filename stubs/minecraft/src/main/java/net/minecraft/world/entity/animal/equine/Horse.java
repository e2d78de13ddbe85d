// Stand-in for Minecraft's horse, whose speed varies per animal.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
        movementSpeed = 0.1125 + random.nextDouble() * 0.225;
    }
}
