// Stand-in for Minecraft's donkey.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * This extends AbstractHorse directly, whereas Minecraft's donkey is a chested horse.
 */
public class Donkey extends AbstractHorse {
    public Donkey(EntityType<? extends Donkey> type, Level level) { super(type, level); }
}
