// Stand-in for Minecraft's item stack.
package net.minecraft.world.item;

/**
 * Holds no count, unlike Minecraft's item stacks.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public boolean is(Item other) { return item == other; }
    public Item getItem() { return item; }
}
