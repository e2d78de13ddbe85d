/*
 * Gives operators a live view of herd state. Every ten game ticks, each permitted player with
 * debug on sees the animal under their crosshair in the action bar, along with particles showing
 * its path or intended direction. When no animal is picked, the particles cover nearby animals.
 * The per-player choice is kept in watchers and falls back to the config's debug flag. Particles
 * go only to the watching player.
 */
package dev.toby.betterherds.debug;

import dev.toby.betterherds.behavior.HerdBehavior;
import dev.toby.betterherds.behavior.HerdManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Server-side animal inspection for operators; the client renders the cheap particles. */
public final class HerdDebug {
    /**
     * Colours for path nodes, direction arrows and the marker over the inspected animal.
     */
    private static final DustParticleOptions ROUTE = dust(0.2F, 0.65F, 1.0F);
    private static final DustParticleOptions INTENT = dust(1.0F, 0.85F, 0.15F);
    private static final DustParticleOptions FOCUS = dust(0.3F, 1.0F, 0.5F);
    /**
     * Holds explicit per-player choices only. A player with no entry follows the config default,
     * so remove reverts to that default.
     */
    private final Map<UUID, Boolean> watchers = new HashMap<>();

    private static DustParticleOptions dust(float r, float g, float b) {
        // Each channel is scaled to 0 to 255 and packed as 0xRRGGBB, so blue 1.0 fills the low
        // byte with 255. The particle scale is 0.55.
        return new DustParticleOptions(((int) (r * 255F) << 16) | ((int) (g * 255F) << 8) | (int) (b * 255F), 0.55F);
    }

    public boolean enabled(ServerPlayer player, HerdManager manager) {
        return watchers.getOrDefault(player.getUUID(), manager.config().debug);
    }

    public void set(ServerPlayer player, boolean enabled) {
        watchers.put(player.getUUID(), enabled);
        // Sends an empty action bar message so that a player who turns debug off is not left with
        // a stale status line.
        if (!enabled) player.sendSystemMessage(Component.empty(), true);
    }

    public void remove(ServerPlayer player) { watchers.remove(player.getUUID()); }
    public void clear() { watchers.clear(); }

    /**
     * Casts a ray from the eye to the block hit, or to the full radius if nothing is hit. It then
     * scans living pathfinding mobs in the box swept along the view direction.
     */
    public HerdBehavior lookingAt(ServerPlayer player, HerdManager manager) {
        double radius = manager.config().debugRadius;
        var eye = player.getEyePosition();
        var end = player.pick(radius, 1F, false).getLocation();
        HerdBehavior selected = null;
        // Starting from the distance to the ray's end leaves out animals behind the block that was
        // hit.
        double nearest = eye.distanceToSqr(end);
        for (Entity entity : player.level().getEntities(
                player, player.getBoundingBox().expandTowards(player.getViewVector(1F).scale(radius)).inflate(1.0),
                candidate -> candidate instanceof PathfinderMob && candidate.isAlive())) {
            HerdBehavior behavior = manager.behavior((PathfinderMob) entity);
            if (behavior == null) continue;
            var hit = entity.getBoundingBox().clip(eye, end);
            // An animal whose box contains the eye counts as distance 0. A box the ray misses
            // counts as infinity and can never win.
            double distance = entity.getBoundingBox().contains(eye) ? 0.0
                    : hit.map(eye::distanceToSqr).orElse(Double.POSITIVE_INFINITY);
            // Because the comparison is strict, the first animal found wins a tie.
            if (distance < nearest) { nearest = distance; selected = behavior; }
        }
        return selected;
    }

    public static String describe(HerdBehavior behavior, boolean detailed) {
        String group = behavior.group == null ? "No group yet"
                : "Group " + behavior.group.debugId() + " (" + behavior.group.size() + " animals)";
        // The two internal statuses are turned into readable text, and any other status is shown
        // as it is.
        String state = behavior.status.equals("herding")
                ? (behavior.mob.getNavigation().isDone() ? "Choosing a route" : "Moving with group")
                : behavior.status.equals("yielding to vanilla") ? "Vanilla activity (feeding, following, combat, etc.)" : behavior.status;
        String line = behavior.mob.getName().getString() + " | " + group + " | " + state
                + " | " + behavior.neighborPositions.size() + " nearby companions";
        if (detailed) line += "\nGroup type: " + behavior.settings.group
                + "; failed path attempts: " + behavior.failures
                + "; navigation: " + (behavior.mob.getNavigation().isDone() ? "idle" : "walking")
                + "; local destination: " + (behavior.target == null ? "none" : behavior.target.toShortString())
                + "; shelter spot: " + (behavior.environment.shelterDestination() == null
                ? "none" : behavior.environment.shelterDestination().toShortString());
        return line;
    }

    public void tick(ServerLevel world, HerdManager manager) {
        // Runs only on game ticks divisible by 10, which is twice a second at 20 ticks per second.
        if (world.getGameTime() % 10L != 0L) return;
        for (ServerPlayer player : world.players()) {
            if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                    || !enabled(player, manager)) continue;
            HerdBehavior selected = lookingAt(player, manager);
            player.sendSystemMessage(Component.literal(selected == null
                    ? "Herd debug: look at an animal to inspect it" : describe(selected, false)), true);
            var position = new HerdManager.VecPosition(player.getX(), player.getY(), player.getZ());
            // With an animal picked, only it is drawn. Otherwise, up to the configured number of
            // animals within the debug radius are drawn.
            List<HerdBehavior> visible = selected == null
                    ? manager.nearby(world, position, manager.config().debugRadius,
                            manager.config().debugMaxAnimals)
                    : List.of(selected);
            for (HerdBehavior behavior : visible) {
                if (behavior == selected) dot(world, player,
                        behavior.mob.position().add(0, behavior.mob.getBbHeight() + 0.35, 0), FOCUS);
                route(world, player, behavior);
            }
        }
    }

    private static void route(ServerLevel world, ServerPlayer player, HerdBehavior behavior) {
        final Path path = behavior.mob.getNavigation().getPath();
        var from = behavior.mob.position().add(0, 0.3, 0);
        // Draws the remaining path from the next node onward. All segments share a budget of 32
        // particles, so long paths are cut off.
        if (!behavior.mob.getNavigation().isDone() && path != null && !path.isDone()) {
            int budget = 32;
            for (int i = path.getNextNodeIndex(); i < path.getNodeCount() && budget > 0; i++) {
                var to = path.getEntityPosAtNode(behavior.mob, i).add(0, 0.3, 0);
                budget -= line(world, player, from, to, ROUTE, budget);
                from = to;
            }
        } else if (!behavior.resting && behavior.hasFreshDirection(world.getGameTime())) line(world, player, from,
                from.add(behavior.desired.x() * 2.0, 0.0, behavior.desired.z() * 2.0), INTENT, 8);
    }

    private static int line(ServerLevel world, ServerPlayer player, Vec3 a,
                            Vec3 b, DustParticleOptions particle, int budget) {
        double length = a.distanceTo(b);
        // Segments shorter than 0.05 draw nothing and return 0, so they use none of the budget.
        if (length < 0.05) return 0;
        // Spacing is about 0.4 blocks. For example, a length of 2.0 gives 5 steps. When the budget
        // is smaller, only the first part near a is drawn, because points are still spread by
        // steps.
        int steps = (int) Math.ceil(length / 0.4), count = Math.min(steps, budget);
        // Starting at i = 1 skips point a, which was already drawn as the previous segment's end.
        for (int i = 1; i <= count; i++) dot(world, player, a.lerp(b, i / (double) steps), particle);
        return count;
    }

    private static void dot(ServerLevel world, ServerPlayer player,
                            Vec3 point, DustParticleOptions particle) {
        // Sends a single particle with no spread or speed to this player only, so other players
        // see nothing.
        world.sendParticles(player, particle, false, false,
                point.x, point.y, point.z, 1, 0, 0, 0, 0);
    }
}
