// Stand-in for Minecraft's llama (no caravans form in this stand-in).
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Llama extends AbstractHorse {
    public Llama(EntityType<? extends Llama> type, Level level) { super(type, level); }

    /**
     * This always returns false here, whereas Minecraft's llama reports whether it follows a
     * caravan.
     */
    public boolean inCaravan() { return false; }

    @Override
    protected boolean grazes() { return false; }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.HAY_BLOCK) || stack.is(Items.WHEAT); }
}
