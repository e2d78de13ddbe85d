// Stand-in for Minecraft's built-in registries; each registry is filled by the class that declares its entries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = EntityType.REGISTRY;
    public static final Registry<Block> BLOCK = Blocks.REGISTRY;
    public static final Registry<Item> ITEM = Items.REGISTRY;

    private BuiltInRegistries() {}
}
