// Stand-in for Minecraft's brain memory kinds read by the mod.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * These are bare identity tokens here, whereas Minecraft registers each memory type, some with a
 * save codec.
 */
public final class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<Player> TEMPTING_PLAYER = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> BREED_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> IS_PANICKING = new MemoryModuleType<>();
    public static final MemoryModuleType<Vec3> RAM_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<Boolean> LONG_JUMP_MID_JUMP = new MemoryModuleType<>();
}
