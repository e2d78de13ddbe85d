// Stand-in for Minecraft's mob: goals, ground navigation, target, aggression, no-AI and leash.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    private final GroundPathNavigation navigation;
    private LivingEntity target;
    /**
     * No setter exists here, so aggressive, noAi and leashed stay false; the game lets each be
     * set.
     */
    private boolean aggressive, noAi, leashed;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = new GroundPathNavigation(this, level);
        registerGoals();
    }

    protected void registerGoals() {}

    public GroundPathNavigation getNavigation() { return navigation; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean isAggressive() { return aggressive; }
    public boolean isNoAi() { return noAi; }
    public boolean isLeashed() { return leashed; }
    public void ate() {}

    /** Runs the goals, then walks the current path. */
    @Override
    public void tick() {
        super.tick();
        if (target != null && !target.isAlive()) target = null;
        if (noAi || !isAlive()) return;
        goalSelector.tick();
        navigation.tick();
    }
}
