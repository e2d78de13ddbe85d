// Stand-in for Minecraft's block list: the blocks the mod and the example use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Registry<Block> REGISTRY = new Registry<>();
    public static final Block AIR = solid("air", 0);
    public static final Block GRASS_BLOCK = solid("grass_block", 1);
    public static final Block DIRT = solid("dirt", 1);
    public static final Block COARSE_DIRT = solid("coarse_dirt", 1);
    /**
     * Mud is a full cube here, whereas Minecraft's mud collides only 14/16 of a block high.
     */
    public static final Block MUD = solid("mud", 1);
    public static final Block MYCELIUM = solid("mycelium", 1);
    public static final Block STONE = solid("stone", 1);
    public static final Block OAK_PLANKS = solid("oak_planks", 1);
    public static final Block OAK_FENCE = solid("oak_fence", 1.5);
    public static final Block WATER = REGISTRY.register("water", new Block(0, FluidState.WATER));
    public static final Block LAVA = REGISTRY.register("lava", new Block(0, FluidState.LAVA));

    private Blocks() {}

    private static Block solid(String id, double height) { return REGISTRY.register(id, new Block(height, FluidState.EMPTY)); }
}
