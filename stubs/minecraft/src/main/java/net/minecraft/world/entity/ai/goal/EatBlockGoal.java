// Stand-in for Minecraft's grass-eating goal: now and then a mob on grass stops, eats it (leaving dirt) and is fed.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class EatBlockGoal extends Goal {
    private final Mob mob;
    private final Level level;
    private int eatAnimationTick;

    public EatBlockGoal(Mob mob) {
        this.mob = mob;
        this.level = mob.level();
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(mob.isBaby() ? 50 : 1000) != 0) return false;
        return level.getBlockState(mob.blockPosition().below()).is(Blocks.GRASS_BLOCK);
    }

    @Override
    public void start() {
        eatAnimationTick = 40;
        level.broadcastEntityEvent(mob, (byte) 10);
        mob.getNavigation().stop();
    }

    @Override
    public void stop() { eatAnimationTick = 0; }

    @Override
    public boolean canContinueToUse() { return eatAnimationTick > 0; }

    @Override
    public void tick() {
        eatAnimationTick = Math.max(0, eatAnimationTick - 1);
        BlockPos below = mob.blockPosition().below();
        // Unlike the game, grass in the mob's own cell is never eaten and the mob-griefing rule is
        // not checked.
        if (eatAnimationTick == 4 && level.getBlockState(below).is(Blocks.GRASS_BLOCK)) {
            level.setBlock(below, Blocks.DIRT.defaultBlockState(), 2);
            mob.ate();
        }
    }
}
