// Stand-in for Minecraft's path: nodes from the start cell on, the next node to walk to, and whether it reaches its target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public int getNodeCount() { return nodes.size(); }
    public Node getNode(int index) { return nodes.get(index); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public boolean canReach() { return reached; }
    public BlockPos getTarget() { return target; }

    /** Where an entity of this width stands on the node: the cell centre, or a cell corner for wide entities. */
    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node node = nodes.get(index);
        double offset = (int) (entity.getBbWidth() + 1.0F) * 0.5;
        return new Vec3(node.x + offset, node.y, node.z + offset);
    }
}
