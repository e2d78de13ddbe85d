/*
 * Keeps the membership and shared timing of one subherd. Members are added by entity id up to a
 * caller-given capacity. resting derives a roam/rest cycle from the group seed, so every member
 * sees the same phase boundaries. Phase lengths are scaled by a per-species pace and a per-phase
 * hashed factor, and each animal's switch is delayed by its own hashed offset. escapeLane caches
 * one heading per alarm source, so members asking about the same source share it.
 */
package dev.toby.betterherds.behavior;

import dev.toby.betterherds.math.Vec2;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/** Server-side ownership of animals assigned to one subherd. */
public final class HerdGroup {
	/**
	 * Entity ids of the members; a set, so a repeated join cannot count an animal twice.
	 */
	private final Set<Integer> members = new HashSet<>();
	private final long seed;
	private final double speciesPace;
	private long phaseStart;
	private long phaseEnd;
	/**
	 * Counts phase switches; it feeds both duration and the per-animal delay, so each phase draws
	 * fresh hashed values.
	 */
	private long phase;
	private boolean restPhase;
	private long alarmSource = Long.MIN_VALUE;
	private Vec2 alarmHeading;

	/** Chooses one shared escape heading for the current alarm source. */
	public Vec2 escapeLane(long source, Supplier<Vec2> choose) {
		// The supplier runs only when no heading exists yet or the source changed; repeated calls
		// with the same source return the cached heading without calling it.
		if (alarmHeading == null || alarmSource != source) {
			alarmSource = source;
			alarmHeading = choose.get();
		}
		return alarmHeading;
	}

	public HerdGroup(long now, long seed, String species) {
		phaseStart = now;
		this.seed = mix(seed);
		// unit yields a value in [0, 1), so the pace lies in [0.9, 1.1), and the same species name
		// always gives the same pace.
		speciesPace = 0.9 + unit(mix(species.hashCode())) * 0.2;
	}

	private static long mix(long value) {
		value = ((value ^ (value >>> 30)) * -4658895280553007687L);
		value = ((value ^ (value >>> 27)) * -7723592293110705685L);
		return value ^ (value >>> 31);
	}

	private static double unit(long value) {
		// Keeps the top 53 bits and scales by 2^-53, giving a double in [0, 1).
		return ((value >>> 11) * 0x1.0p-53);
	}

	private long duration(int base, double variation) {
		// The factor spans 1 - variation to 1 + variation; with base 1200, pace 1.0 and variation
		// 0.35, a hash unit of 0 gives 780 ticks and 0.5 gives 1200, with 60 ticks as the floor.
		return Math.max(60L, Math.round(base * speciesPace * (1.0 - variation + unit(mix(seed + phase)) * variation * 2.0)));
	}

	public boolean join(int id, int capacity) {
		// An existing member succeeds even when the group is already at capacity.
		if (members.contains(id)) return true;
		if (members.size() >= capacity) return false;
		return members.add(id);
	}

	public void leave(int id) { members.remove(id); }
	public int size() { return members.size(); }

	/**
	 * Returns a copy, so callers cannot change membership through it.
	 */
	public Set<Integer> members() { return Set.copyOf(members); }

	/** Stable, anonymous group identity for diagnostics. */
	public String debugId() { return Long.toUnsignedString(seed & 0xffffffL, 36); }

	/** Synchronizes roaming and resting phases across the group. */
	public boolean resting(long now, int roam, int rest, long animalSeed) {
		return resting(now, roam, rest, animalSeed, 0.35, 90);
	}

	public boolean resting(long now, int roam, int rest, long animalSeed, double variation, int stagger) {
		// A zero end marks the first call: the cycle starts with a roam phase timed from
		// construction.
		if (phaseEnd == 0L) phaseEnd = phaseStart + duration(roam, variation);
		// At most one switch happens per call; if game time has also passed the new end, the new
		// phase restarts at now rather than chaining further switches.
		if (now >= phaseEnd) {
			phaseStart = phaseEnd;
			restPhase = !restPhase;
			phase++;
			phaseEnd = phaseStart + duration(restPhase ? rest : roam, variation);
			if (now >= phaseEnd) { phaseStart = now; phaseEnd = now + duration(restPhase ? rest : roam, variation); }
		}

		// A deterministic per-animal onset delay of up to stagger ticks lets individuals ease into the shared change.
		int delay = (int) (unit(mix(animalSeed ^ seed ^ phase * -7046029254386353131L)) * (stagger + 1));
		// For the first delay ticks of every phase after the initial one, the animal still reports
		// the previous state; with stagger 90 the delay ranges from 0 to 90.
		return phase > 0 && now < phaseStart + delay ? !restPhase : restPhase;
	}
}
