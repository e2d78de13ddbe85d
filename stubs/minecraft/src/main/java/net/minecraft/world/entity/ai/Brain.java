// Stand-in for Minecraft's mob brain: memories and the active activity (no behaviours run in this stand-in).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    /**
     * Fixed, so only IDLE is ever active; the game switches activities.
     */
    private final Activity activity = Activity.IDLE;

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }
    public boolean hasMemoryValue(MemoryModuleType<?> type) { return memories.containsKey(type); }
    public <U> void setMemory(MemoryModuleType<U> type, U value) { memories.put(type, value); }
    public boolean isActive(Activity other) { return activity == other; }
}
