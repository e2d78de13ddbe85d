// Stand-in for Minecraft's player: spectator mode and eye height.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private boolean spectator;

    protected Player(Level level) { super(EntityType.PLAYER, level); }

    public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    /**
     * The eye height is a fixed 1.62 above the feet here, whereas Minecraft's player eye height
     * drops when crouching or swimming.
     */
    @Override
    public Vec3 getEyePosition() { return position().add(0, 1.62, 0); }
}
