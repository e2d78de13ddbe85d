// Stand-in for Minecraft's entity: id, UUID, type and size, position, motion, fire, fluids, view and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final EntityType<?> type;
    private final Level level;
    protected final RandomSource random;
    private final UUID uuid;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    public float yRot, xRot;
    private boolean removed, sprinting, shiftKeyDown;
    private int remainingFireTicks;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        random = RandomSource.create(level.random.nextLong());
        uuid = new UUID(level.random.nextLong(), level.random.nextLong());
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    public Component getName() { return type.getDescription(); }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockY() { return (int) Math.floor(y); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    protected double sizeScale() { return 1.0; }
    public float getBbWidth() { return (float) (type.width * sizeScale()); }
    public float getBbHeight() { return (float) (type.height * sizeScale()); }
    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public double distanceToSqr(double x, double y, double z) { return position().distanceToSqr(new Vec3(x, y, z)); }
    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public boolean isInWater() { return level.getFluidState(blockPosition()) == FluidState.WATER; }
    public boolean isInLava() { return level.getFluidState(blockPosition()) == FluidState.LAVA; }
    /**
     * Both are fixed false here, so nothing rides or is ridden; the game answers from the entity's
     * vehicle and passengers.
     */
    public boolean isPassenger() { return false; }
    public boolean isVehicle() { return false; }
    /**
     * Worked out by a collision test on each call; the game returns a flag set while the entity
     * moves.
     */
    public boolean onGround() { return !level.noCollision(this, getBoundingBox().move(0, -0.05, 0)); }

    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public Vec3 getEyePosition() { return position().add(0, getBbHeight() * 0.85, 0); }
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    /**
     * The fluids flag and partial tick are ignored, so fluids never stop the ray; the game clips
     * on any fluid when the flag is true.
     */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(distance)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    public void handleEntityEvent(byte event) {}

    /** Ages the entity, burns down its fire and lets it fall up to half a block toward the floor. */
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        for (int step = 0; step < 5 && y > -64 && !onGround(); step++) y -= 0.1;
    }
}
