// Stand-in for Minecraft's item list: the foods the animals take and a plain stick.
package net.minecraft.world.item;

import net.minecraft.core.Registry;

/**
 * This holds only a handful of items, unlike Minecraft's full item list.
 */
public final class Items {
    public static final Registry<Item> REGISTRY = new Registry<>();
    public static final Item AIR = REGISTRY.register("air", new Item());
    public static final Item WHEAT = REGISTRY.register("wheat", new Item());
    public static final Item WHEAT_SEEDS = REGISTRY.register("wheat_seeds", new Item());
    public static final Item CARROT = REGISTRY.register("carrot", new Item());
    public static final Item APPLE = REGISTRY.register("apple", new Item());
    public static final Item HAY_BLOCK = REGISTRY.register("hay_block", new Item());
    public static final Item CACTUS = REGISTRY.register("cactus", new Item());
    public static final Item BEEF = REGISTRY.register("beef", new Item());
    public static final Item STICK = REGISTRY.register("stick", new Item());

    private Items() {}
}
