// Stand-in for Minecraft's living entity: health, hits by an attacker, held items, speed and line of sight.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class LivingEntity extends Entity {
    public int hurtTime;
    protected double movementSpeed;
    /**
     * Every living entity starts with 10 health here; the game starts it at its type's max health.
     */
    private float health = 10;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack mainHand = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        movementSpeed = type.speed;
    }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }
    public boolean isBaby() { return false; }
    public boolean isSleeping() { return false; }

    /** A hit: takes health, starts the hurt animation and remembers the attacker; death removes the entity. */
    public boolean hurt(LivingEntity attacker, float amount) {
        if (!isAlive()) return false;
        health -= amount;
        hurtTime = 10;
        if (attacker != null) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        // Death removes the entity at once; the game keeps a dying entity for its death animation
        // first.
        if (health <= 0) discard();
        return true;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    /**
     * Returns the walking speed whatever attribute is passed; the game looks up the named
     * attribute.
     */
    public double getAttributeValue(Attribute attribute) { return movementSpeed; }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return ItemStack.EMPTY; }
    public void setMainHandItem(ItemStack stack) { mainHand = stack; }

    public boolean hasLineOfSight(Entity other) {
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean canAttack(LivingEntity target) { return target.isAlive() && !(target instanceof Player player && player.isSpectator()); }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        // The attacker is forgotten 100 ticks after the hit.
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
    }
}
