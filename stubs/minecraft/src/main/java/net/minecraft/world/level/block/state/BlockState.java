// Stand-in for Minecraft's block state: each block has one state here.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block.collisionHeight() == 0 && block.fluid().isEmpty(); }
    public FluidState getFluidState() { return block.fluid(); }

    /** The shape relative to the block's own corner. */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.collisionHeight() > 0 ? new VoxelShape(new AABB(0, 0, 0, 1, block.collisionHeight(), 1)) : VoxelShape.EMPTY;
    }

    /** Only full cubes offer a sturdy face. */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) { return block.collisionHeight() == 1.0; }
}
