/*
 * Tracks, per server level, each loaded pathfinding mob on ground navigation whose type is enabled
 * in the configuration. Each one gets a calm and an alarm HerdGoal, and its HerdBehavior is
 * scheduled in a queue ordered by next evaluation time. load and unload attach and detach entries.
 * tick drains due behaviors within the world's WorkBudget and re-queues them, recording a short
 * alarm window that pathLimit uses to hold path requests back from calm animals. reload and clear
 * detach every entry before anything is reattached, so goals are not added twice.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.BetterHerds;
import dev.toby.betterherds.config.HerdConfig;
import dev.toby.betterherds.config.SpeciesSettings;
import dev.toby.betterherds.mixin.MobEntityAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Llama;

/** Owns configured species, tracked animals, and deterministic per-world behavior budgets. */
public final class HerdManager {
	private HerdConfig config;
	/**
	 * Keyed by registry entry identity; holds only species that are both registered and enabled.
	 */
	private final Map<EntityType<?>, SpeciesSettings> types = new IdentityHashMap<>();
	/**
	 * World states are created lazily by load or budget and dropped only by clear.
	 */
	private final Map<ServerLevel, WorldState> worlds = new IdentityHashMap<>();

	private static final class WorldState {
		final Map<PathfinderMob, Entry> entries = new IdentityHashMap<>();
		/**
		 * Earliest nextEvaluation first, with ties broken by entity id so the order does not
		 * depend on insertion order.
		 */
		final PriorityQueue<HerdBehavior> queue = new PriorityQueue<>(
			Comparator.comparingLong((HerdBehavior behavior) -> behavior.nextEvaluation)
				.thenComparingInt(behavior -> behavior.mob.getId())
		);
		/**
		 * Game time until which calm animals get a reduced path request limit.
		 */
		long alarmPriorityUntil;
		final WorkBudget budget = new WorkBudget();
	}

	/**
	 * Keeps the exact goal instances so detach can remove them from the selector.
	 */
	private record Entry(HerdBehavior behavior, HerdGoal calm, HerdGoal alarm) {}

	public record VecPosition(double x, double y, double z) {}

	public HerdManager(HerdConfig config) { setConfig(config); }

	public HerdConfig config() { return config; }

	/** Rebuilds the entity type map from the current configuration without disturbing existing goals or groups. */
	public void refreshRegisteredTypes() { setConfig(config); }

	/**
	 * Unregistered ids are only warned about and stay in the config, so a later refresh can pick
	 * them up; disabled species are left out of the map.
	 */
	private void setConfig(HerdConfig updated) {
		config = updated;
		types.clear();
		config.species.forEach((id, settings) -> {
			Identifier identifier = Identifier.parse(id);
			if (!BuiltInRegistries.ENTITY_TYPE.containsKey(identifier)) {
				BetterHerds.LOGGER.warn("Configured herd entity {} is not registered; keeping its settings for later", id);
			} else if (settings.enabled) {
				types.put(BuiltInRegistries.ENTITY_TYPE.getValue(identifier), settings);
			}
		});
	}

	public int configuredTypes() { return types.size(); }

	public boolean compatible(SpeciesSettings settings, PathfinderMob other) {
		SpeciesSettings theirs = types.get(other.getType());
		// Unconfigured types are never compatible; configured ones must share the group name and
		// use ground navigation.
		return theirs != null && settings.group.equals(theirs.group) && other.getNavigation() instanceof GroundPathNavigation;
	}

	public void load(Entity entity, ServerLevel world) {
		if (!config.enabled || !(entity instanceof PathfinderMob mob) || !(mob.getNavigation() instanceof GroundPathNavigation)) return;
		SpeciesSettings settings = types.get(entity.getType());
		if (settings == null) return;

		WorldState state = worlds.computeIfAbsent(world, ignored -> new WorldState());
		// Guards against attaching a second pair of goals when load runs twice for the same mob.
		if (state.entries.containsKey(mob)) return;

		GoalSelector selector = ((MobEntityAccessor) mob).betterHerds$getGoalSelector();
		int priority = settings.goalPriority;
		// A priority of -1 means derive it: the lowest number among existing RandomStrollGoals, or
		// 8 if there are none; a horse strolling at 6 gets 5.
		if (priority == -1) {
			priority = selector.getAvailableGoals().stream()
				.filter(goal -> goal.getGoal() instanceof RandomStrollGoal)
				.mapToInt(WrappedGoal::getPriority)
				.min()
				.orElse(8);
			// Horses other than llamas and camels run herd guidance one step ahead of their stroll priority.
			if (mob instanceof AbstractHorse && !(mob instanceof Llama) && !(mob instanceof Camel)) priority = Math.max(0, priority - 1);
		}
		HerdBehavior behavior = new HerdBehavior(mob, settings, this);
		HerdGoal calm = new HerdGoal(behavior, false);
		HerdGoal alarm = new HerdGoal(behavior, true);
		selector.addGoal(priority, calm);
		// The alarm goal runs just ahead of the calm goal; horses other than camels give it top priority.
		int alarmPriority = mob instanceof AbstractHorse && !(mob instanceof Camel) ? 0 : Math.max(0, priority - 1);
		selector.addGoal(alarmPriority, alarm);
		state.entries.put(mob, new Entry(behavior, calm, alarm));
		// The behavior must also be queued, or tick would never evaluate it.
		state.queue.add(behavior);
	}

	public void unload(Entity entity, ServerLevel world) {
		if (!(entity instanceof PathfinderMob mob)) return;
		WorldState state = worlds.get(world);
		if (state == null) return;
		Entry entry = state.entries.remove(mob);
		if (entry == null) return;
		detach(entry);
		state.queue.remove(entry.behavior);
	}

	private void detach(Entry entry) {
		entry.behavior.attached = false;
		// Group membership is released by entity id so the subherd slot frees up.
		if (entry.behavior.group != null) entry.behavior.group.leave(entry.behavior.mob.getId());
		GoalSelector selector = ((MobEntityAccessor) entry.behavior.mob).betterHerds$getGoalSelector();
		selector.removeGoal(entry.calm);
		selector.removeGoal(entry.alarm);
	}

	public void tick(ServerLevel world) {
		WorldState state = worlds.get(world);
		if (state == null || !config.enabled) return;
		long now = world.getGameTime();
		// The loop stops when the queue is empty, the head is not yet due, or the world budget
		// refuses; due behaviors left over wait for a later tick.
		while (!state.queue.isEmpty() && state.queue.peek().nextEvaluation <= now && state.budget.evaluation(now, config.maxEvaluationsPerTick)) {
			HerdBehavior behavior = state.queue.remove();
			// Stale behaviors are dropped without re-queueing; removed mobs are also unloaded so
			// their goals and group slot are cleaned up.
			if (!behavior.attached || behavior.mob.isRemoved()) {
				if (behavior.mob.isRemoved()) unload(behavior.mob, world);
				continue;
			}
			behavior.evaluate(now);
			// A panicking animal opens a 10-tick window in which pathLimit favours alarmed
			// animals.
			if (behavior.panic.active(now)) state.alarmPriorityUntil = now + 10L;
			// Re-adding only after evaluate matters because evaluate may change nextEvaluation,
			// and changing a key while the behavior sits in the heap would corrupt its order.
			state.queue.add(behavior);
		}
	}

	public WorkBudget budget(ServerLevel world) { return worlds.computeIfAbsent(world, ignored -> new WorldState()).budget; }

	/**
	 * Keeps ordinary herd repathing from starving emergency routes when a recent alarm
	 * burst is active. Calm work receives every available path unless a subject is alarmed.
	 */
	public int pathLimit(PathfinderMob mob, ServerLevel world) {
		WorldState state = worlds.get(world);
		HerdBehavior behavior = behavior(mob);
		// Applies to animals not panicking and to untracked ones; a limit of 6 drops to 4, and a
		// limit of 2 drops to the floor of 1.
		if (state != null && state.alarmPriorityUntil > world.getGameTime() && (behavior == null || !behavior.panic.active(world.getGameTime()))) {
			return Math.max(1, config.maxPathRequestsPerTick - 2);
		}
		return config.maxPathRequestsPerTick;
	}

	public HerdBehavior behavior(PathfinderMob mob) {
		// Casts the level, so this must only be called for mobs on the server.
		WorldState state = worlds.get((ServerLevel) mob.level());
		Entry entry = state == null ? null : state.entries.get(mob);
		return entry == null ? null : entry.behavior;
	}

	/** Returns nearby tracked behaviors in deterministic distance order. */
	public List<HerdBehavior> nearby(ServerLevel world, VecPosition position, double radius, int limit) {
		WorldState state = worlds.get(world);
		if (state == null) return List.of();
		// Filters by squared distance against the squared radius, then sorts by the same measure
		// and keeps the first limit entries.
		return state.entries.values().stream()
			.map(Entry::behavior)
			.filter(behavior -> behavior.mob.distanceToSqr(position.x, position.y, position.z) <= radius * radius)
			.sorted(Comparator.comparingDouble(behavior -> behavior.mob.distanceToSqr(position.x, position.y, position.z)))
			.limit(limit)
			.toList();
	}

	/** Returns compact runtime counters for this world. */
	public String status(ServerLevel world) {
		WorldState state = worlds.get(world);
		return "Better Herds " + (config.enabled ? "enabled" : "disabled")
			+ "; " + configuredTypes() + " configured types"
			+ "; " + (state == null ? 0 : state.entries.size()) + " tracked animals here"
			+ "; " + (state == null ? "no work yet" : state.budget.summary());
	}

	/** Applies a configuration to already-loaded animals. */
	public void reload(HerdConfig updated, MinecraftServer server) {
		// Clearing first detaches every goal while the old state is still known, then everything
		// is reloaded under the new settings.
		clear();
		setConfig(updated);
		for (ServerLevel world : server.getAllLevels()) {
			for (Entity entity : world.getAllEntities()) load(entity, world);
		}
	}

	/** Removes all added goals so a disabling reload cannot leave new AI behind. */
	public void clear() {
		// Detaches every entry in every world, then drops all world state, including queues and
		// budgets.
		for (WorldState state : worlds.values()) for (Entry entry : new ArrayList<>(state.entries.values())) detach(entry);
		worlds.clear();
	}

}
