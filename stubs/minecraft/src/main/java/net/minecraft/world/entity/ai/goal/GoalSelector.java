// Stand-in for Minecraft's goal selector, with the vanilla rule: stop goals that can no longer continue,
// start usable goals whose flags are free or held by a goal they may replace, then tick the running goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : availableGoals) if (wrapped.getGoal() == goal) wrapped.stop();
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public void tick() {
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (goal.isRunning() && !goal.canContinueToUse()) goal.stop();
        }
        lockedFlags.values().removeIf(holder -> !holder.isRunning());
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (goal.isRunning() || !goal.getFlags().stream().allMatch(flag -> !lockedFlags.containsKey(flag)
                    || lockedFlags.get(flag).canBeReplacedBy(goal)) || !goal.canUse()) continue;
            for (Goal.Flag flag : goal.getFlags()) {
                WrappedGoal holder = lockedFlags.put(flag, goal);
                if (holder != null) holder.stop();
            }
            goal.start();
        }
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) if (goal.isRunning()) goal.tick();
    }
}
