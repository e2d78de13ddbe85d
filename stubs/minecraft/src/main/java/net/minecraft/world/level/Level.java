// Stand-in for Minecraft's world: a flat grass world (solid grass_block at y=63 and below, air above)
// over a bounded loaded area, with set blocks, rain, game time and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    public static final int GROUND_Y = 63;
    /** Chunks within this many blocks of the origin are loaded. */
    public static final int LOADED_RADIUS = 256;

    public final RandomSource random;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final WorldBorder border = new WorldBorder(2 * LOADED_RADIUS);
    private int highestBlock = GROUND_Y;
    private boolean raining;

    protected Level(long seed) { random = RandomSource.create(seed); }

    public boolean isClientSide() { return false; }
    public long getGameTime() { return gameTime; }
    public WorldBorder getWorldBorder() { return border; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.getY() <= GROUND_Y ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    /**
     * Ignores the flags and always returns true, unlike Minecraft, which uses the flags to choose
     * block updates and returns false when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        highestBlock = Math.max(highestBlock, pos.getY());
        return true;
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs((pos.getX() >> 4) * 16 + 8) < LOADED_RADIUS && Math.abs((pos.getZ() >> 4) * 16 + 8) < LOADED_RADIUS;
    }

    public boolean hasChunksAt(BlockPos from, BlockPos to) { return hasChunkAt(from) && hasChunkAt(to); }

    /** True when no block stands anywhere above this position. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY(); y <= highestBlock; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        }
        return true;
    }

    public boolean isRaining() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    /**
     * Only sky access and the rain flag count here; Minecraft also requires the biome at the
     * position to rain rather than snow or stay dry.
     */
    public boolean isRainingAt(BlockPos pos) { return raining && canSeeSky(pos); }

    /** Block boxes, in world coordinates, that overlap the box; fences reach into the block above. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++) {
            for (int y = (int) Math.floor(box.minY) - 1; y < box.maxY; y++) {
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) shapes.add(new VoxelShape(shape.bounds().move(x, y, z)));
                }
            }
        }
        return shapes;
    }

    public boolean noCollision(Entity entity, AABB box) { return getBlockCollisions(entity, box).isEmpty(); }

    /** Walks the ray in short steps and stops at the first block box it enters. */
    public HitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        // Samples the ray every tenth of a block and ignores the context's block, fluid and entity
        // settings, unlike Minecraft's exact traversal of each cell the ray crosses.
        int steps = (int) Math.ceil(from.distanceTo(to) / 0.1);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = steps == 0 ? from : from.lerp(to, i / (double) steps);
            BlockPos cell = BlockPos.containing(point);
            for (BlockPos pos : new BlockPos[] {cell, cell.below()}) {
                VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                if (!shape.isEmpty() && shape.bounds().move(pos.getX(), pos.getY(), pos.getZ()).contains(point)) {
                    return new HitResult(HitResult.Type.BLOCK, point);
                }
            }
        }
        return new HitResult(HitResult.Type.MISS, to);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, box, entity -> entity != except && predicate.test(entity));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public boolean addFreshEntity(Entity entity) {
        // Always true here, and a second entity with the same id replaces the first; Minecraft
        // refuses an entity whose UUID is already present and returns false.
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    /** The server and the client share one world here, so the event reaches the entity directly. */
    public void broadcastEntityEvent(Entity entity, byte event) { entity.handleEntityEvent(event); }
}
