// Stand-in for Minecraft's server world: ticks its entities and fires Fabric API's entity and tick events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, long seed) {
        super(seed);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public Entity getEntity(UUID uuid) {
        return entities.values().stream().filter(entity -> entity.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate, List<? super T> output, int limit) {
        for (Entity entity : entities.values()) {
            T cast = test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(box) && predicate.test(cast)) {
                output.add(cast);
                if (output.size() >= limit) return;
            }
        }
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // The result is always true here, while the game returns false when the entity cannot be
        // added, as for a duplicate UUID.
        super.addFreshEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        if (entities.containsKey(entity.getId())) {
            super.removeEntity(entity);
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
    }

    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
    }

    /** Unloads every entity, as closing the world does. */
    public void close() {
        for (Entity entity : new ArrayList<>(entities.values())) entity.discard();
    }

    public <T extends ParticleOptions> int sendParticles(ServerPlayer player, T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Writes one text line and returns 1 whatever the player's distance, count, spreads or
        // speed; the game sends a particle packet only to a player near enough.
        player.output.accept(String.format("[particle] %s at %.2f %.2f %.2f", particle, x, y, z));
        return 1;
    }
}
