// Stand-in for Minecraft's collision shape: one box, or none.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }
    public AABB bounds() { return box; }
}
