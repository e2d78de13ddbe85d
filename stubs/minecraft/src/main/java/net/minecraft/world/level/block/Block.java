// Stand-in for Minecraft's block: a box from the floor up to its height (1.5 for fences), or a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    final double height;
    final FluidState fluid;
    private final BlockState state = new BlockState(this);

    public Block(double height, FluidState fluid) { this.height = height; this.fluid = fluid; }

    public double collisionHeight() { return height; }
    public FluidState fluid() { return fluid; }
    public BlockState defaultBlockState() { return state; }
}
