// Stand-in for Minecraft's mooshroom.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The body is empty here, so there are no variants and no shearing, unlike Minecraft's mooshroom.
 */
public class MushroomCow extends Cow {
    public MushroomCow(EntityType<? extends MushroomCow> type, Level level) { super(type, level); }
}
