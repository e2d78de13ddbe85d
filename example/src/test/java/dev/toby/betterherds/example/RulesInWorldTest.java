/*
 * Checks the herd rules inside a running world. Each test passes a nested Runnable class to
 * Game.inWorld. That class builds its own World, places blocks and spawns animals, asserts on the
 * behavior helpers, and stops the server as its last step. World starts an integrated server and
 * keeps its overworld. spawn, set, tick and path are the only ways the checks shape that level.
 */
package dev.toby.betterherds.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.toby.betterherds.BetterHerds;
import dev.toby.betterherds.behavior.CamelAlarm;
import dev.toby.betterherds.behavior.GroundTargetFinder;
import dev.toby.betterherds.behavior.HerdBehavior;
import dev.toby.betterherds.behavior.HerdEligibility;
import dev.toby.betterherds.behavior.HerdEnvironment;
import dev.toby.betterherds.behavior.HerdPassage;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, checked inside a stand-in world with the mod and its mixins loaded by the launcher. */
class RulesInWorldTest {
    /** A world for one check; the classes below run in the launcher's class loader. */
    static final class World {
        /**
         * One server per World. The level field is read from it only after start().
         */
        final IntegratedServer server = new IntegratedServer(1L);
        final ServerLevel level;

        /**
         * The level is taken once, after the server has started, and is held for the life of this
         * World.
         */
        World() {
            server.start();
            level = server.overworld();
        }

        <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
            // Every animal stands at y 64. Callers pass x.5 and z.5 so the animal is centred on
            // its block.
            T entity = type.create(level);
            entity.setPos(x, 64, z);
            level.addFreshEntity(entity);
            return entity;
        }

        /**
         * Flag 3 combines the neighbour-update and client-sync flags of setBlock.
         */
        void set(int x, int y, int z, Block block) { level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3); }

        /**
         * Runs the given number of server ticks in order on the calling thread; zero runs none.
         */
        void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tickServer(); }

        /**
         * Builds a path from flat x, y, z triples, so the argument count must be a multiple of
         * three. For example, (0,64,0, 0,64,1) gives two nodes. The final true marks the path as
         * reaching its target.
         */
        static Path path(BlockPos target, int... xyz) {
            List<Node> nodes = new java.util.ArrayList<>();
            for (int i = 0; i < xyz.length; i += 3) nodes.add(new Node(xyz[i], xyz[i + 1], xyz[i + 2]));
            return new Path(nodes, target, true);
        }
    }

    @Test
    void groundAndPathSafety() throws Exception { Game.inWorld(Safety.class); }

    public static final class Safety implements Runnable {
        @Override
        public void run() {
            World world = new World();
            Cow cow = world.spawn(EntityType.COW, 0.5, 0.5);
            Horse horse = world.spawn(EntityType.HORSE, 20.5, 0.5);
            // Each block below spoils a single column along x, either at foot level 64 or at floor
            // level 63, so each assertion isolates one reason for refusal.
            world.set(2, 64, 0, Blocks.WATER);
            world.set(3, 63, 0, Blocks.WATER);
            world.set(4, 64, 0, Blocks.OAK_FENCE);
            world.set(5, 63, 0, Blocks.OAK_FENCE);
            world.set(22, 64, 0, Blocks.STONE);
            assertTrue(GroundTargetFinder.safeGround(cow, new BlockPos(1, 64, 0), true));
            assertFalse(GroundTargetFinder.safeGround(cow, new BlockPos(2, 64, 0), true), "water at the feet");
            assertFalse(GroundTargetFinder.safeGround(cow, new BlockPos(3, 64, 0), true), "water below");
            assertFalse(GroundTargetFinder.safeGround(cow, new BlockPos(4, 64, 0), true), "a fence in the way");
            assertFalse(GroundTargetFinder.safeGround(cow, new BlockPos(5, 64, 0), true), "a fence is no floor");
            assertFalse(GroundTargetFinder.safeGround(cow, new BlockPos(1, 66, 0), true), "no floor");
            assertFalse(GroundTargetFinder.safeGround(cow, new BlockPos(900, 64, 0), true), "unloaded");
            // The horse's column at x 21 is open, but stone stands next to it at x 22. Because the
            // result flips with the last argument, that argument decides whether the whole body
            // width is tested.
            assertTrue(GroundTargetFinder.safeGround(horse, new BlockPos(21, 64, 0), false));
            assertFalse(GroundTargetFinder.safeGround(horse, new BlockPos(21, 64, 0), true), "the wide body touches the stone");

            BlockPos target = new BlockPos(0, 64, 3);
            // A straight four-node line along z with no hazards passes. Every case below breaks
            // exactly one condition.
            assertTrue(GroundTargetFinder.safePath(cow, World.path(target, 0, 64, 0, 0, 64, 1, 0, 64, 2, 0, 64, 3), 3));
            assertFalse(GroundTargetFinder.safePath(cow, null, 3));
            // The false flag marks the path as not reaching its target, so it is refused even
            // though both nodes are on good ground.
            assertFalse(GroundTargetFinder.safePath(cow, new Path(List.of(new Node(0, 64, 0), new Node(0, 64, 1)), target, false), 3), "unreachable");
            assertFalse(GroundTargetFinder.safePath(cow, World.path(target, 0, 64, 0), 3), "a single node");
            // This path runs along x through the water columns at x 2 and x 3 before turning to
            // the target.
            assertFalse(GroundTargetFinder.safePath(cow, World.path(target, 0, 64, 0, 1, 64, 0, 2, 64, 0, 3, 64, 3), 3), "crosses water");
            // Clearing y 60 to 63 under (0, 1) makes the step from 64 down to 60 a four-block
            // drop. With 3 passed as the last argument, that drop is refused.
            for (int y = 60; y <= 63; y++) world.set(0, y, 1, Blocks.AIR);
            assertFalse(GroundTargetFinder.safePath(cow, World.path(new BlockPos(0, 60, 1), 0, 64, 0, 0, 60, 1), 3), "a four-block drop");
            // Fourteen nodes walk from x 0 to x -13 while the target is one block away at x -1, so
            // the path is far longer than the straight distance.
            int[] detour = new int[3 * 14];
            for (int i = 0; i < 14; i++) { detour[3 * i] = -i; detour[3 * i + 1] = 64; }
            assertFalse(GroundTargetFinder.safePath(cow, World.path(new BlockPos(-1, 64, 0), detour), 3), "a detour");
            world.server.stopServer();
        }
    }

    @Test
    void whoIsFreeToHerd() throws Exception { Game.inWorld(Eligibility.class); }

    public static final class Eligibility implements Runnable {
        @Override
        public void run() {
            World world = new World();
            Cow cow = world.spawn(EntityType.COW, 0.5, 0.5);
            assertTrue(HerdEligibility.freeToHerd(cow));
            // Each condition is set and then cleared before the next one, so every false result
            // has a single cause.
            cow.setRemainingFireTicks(20);
            assertFalse(HerdEligibility.freeToHerd(cow), "burning");
            cow.setRemainingFireTicks(0);
            cow.setTarget(world.spawn(EntityType.FOX, 5.5, 5.5));
            assertFalse(HerdEligibility.freeToHerd(cow), "with a target");

            Horse horse = world.spawn(EntityType.HORSE, 10.5, 0.5);
            // An eating horse is only free when the extra argument allows grazing. Calling hurt
            // afterwards still blocks it, as the rearing message says.
            horse.setEating(true);
            assertFalse(HerdEligibility.freeToHerd(horse));
            assertTrue(HerdEligibility.freeToHerd(horse, true), "grazing is allowed when asked");
            horse.hurt(null, 1);
            assertFalse(HerdEligibility.freeToHerd(horse, true), "rearing");

            Wolf wolf = world.spawn(EntityType.WOLF, -10.5, 0.5);
            wolf.setTame(true);
            assertTrue(HerdEligibility.freeToHerd(wolf));
            wolf.setOrderedToSit(true);
            assertFalse(HerdEligibility.freeToHerd(wolf), "sitting");

            Goat adult = world.spawn(EntityType.GOAT, 0.5, 20.5);
            Goat kid = world.spawn(EntityType.GOAT, 2.5, 20.5);
            kid.setBaby(true);
            // The goat checks depend on who tracks whom. A kid whose walk target tracks an adult
            // is not free, the reverse case is free, and a ram target blocks the adult.
            kid.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(adult, false), 1F, 1));
            assertFalse(HerdEligibility.freeToHerd(kid), "a kid following an adult");
            adult.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(kid, false), 1F, 1));
            assertTrue(HerdEligibility.freeToHerd(adult), "an adult walking after a kid");
            adult.getBrain().setMemory(MemoryModuleType.RAM_TARGET, kid.position());
            assertFalse(HerdEligibility.freeToHerd(adult), "ramming");

            Camel camel = world.spawn(EntityType.CAMEL, -20.5, 0.5);
            // The panicking memory is set directly, with no herd alarm behind it, so the camel
            // counts as busy.
            camel.getBrain().setMemory(MemoryModuleType.IS_PANICKING, true);
            assertFalse(HerdEligibility.freeToHerd(camel), "panicking without the herd alarm");

            Cow hurt = world.spawn(EntityType.COW, 30.5, 0.5);
            // Two ticks give the hurt cow's own panic goal time to start before the goal checks
            // run.
            hurt.hurt(cow, 1);
            world.tick(2);
            assertTrue(HerdEligibility.hasImportantGoal(hurt), "vanilla panic runs");
            assertFalse(HerdEligibility.isVanillaWandering(hurt));
            world.server.stopServer();
        }
    }

    @Test
    void aCamelCannotSitWhileItsAlarmLasts() throws Exception { Game.inWorld(CamelSitting.class); }

    public static final class CamelSitting implements Runnable {
        @Override
        public void run() {
            World world = new World();
            Camel first = world.spawn(EntityType.CAMEL, 0.5, 0.5);
            Camel second = world.spawn(EntityType.CAMEL, 3.5, 0.5);
            // The 30 ticks let both camels settle before the first is hurt.
            world.tick(30);
            first.hurt(world.spawn(EntityType.WOLF, 8.5, 8.5), 1);
            // Polls one tick at a time, for at most 60 ticks, until the alarm reaches the second
            // camel three blocks away. The assertion after the loop fails if it never arrives.
            for (int tick = 0; tick < 60 && !CamelAlarm.active(second); tick++) world.tick(1);
            assertTrue(CamelAlarm.active(second));
            // While the alarm is active, sitDown leaves the camel standing.
            second.sitDown();
            assertFalse(second.isCamelSitting());
            world.server.stopServer();
        }
    }

    @Test
    void aHerdShareTheBestTravelPlanTowardItsSpeciesGround() throws Exception { Game.inWorld(Travel.class); }

    public static final class Travel implements Runnable {
        @Override
        public void run() {
            World world = new World();
            // A mycelium floor covers x 10 to 24 and z -6 to 6, while both mooshrooms spawn near
            // the origin, so a plan toward their ground must head east.
            for (int x = 10; x <= 24; x++) for (int z = -6; z <= 6; z++) world.set(x, 63, z, Blocks.MYCELIUM);
            MushroomCow first = world.spawn(EntityType.MOOSHROOM, 0.5, 0.5);
            MushroomCow second = world.spawn(EntityType.MOOSHROOM, 1.5, 2.5);
            HerdBehavior a = BetterHerds.manager().behavior(first), b = BetterHerds.manager().behavior(second);
            // Both calls use the same tick, so the second direction call sees the first mate's
            // plan while it is still current.
            long now = world.level.getGameTime();
            a.travel.direction(a, List.<PathfinderMob>of(second), now);
            assertNotNull(a.travel.plan());
            assertTrue(a.travel.plan().destination().x() > 8, "toward the mycelium: " + a.travel.plan());
            b.travel.direction(b, List.<PathfinderMob>of(first), now);
            // assertSame checks that it is the same plan object, not just an equal one.
            assertSame(a.travel.plan(), b.travel.plan(), "the mate takes the same plan");
            world.server.stopServer();
        }
    }

    @Test
    void inANarrowBendAnAnimalHeadsForTheNodeItIsWalkingTo() throws Exception { Game.inWorld(Bend.class); }

    public static final class Bend implements Runnable {
        @Override
        public void run() {
            World world = new World();
            // Fences at x -1 and at (1, 64, 0) leave a one-block corridor that bends at (0, 64, 1)
            // toward (1, 64, 1).
            for (int z = 0; z <= 2; z++) world.set(-1, 64, z, Blocks.OAK_FENCE);
            world.set(1, 64, 0, Blocks.OAK_FENCE);
            Cow cow = world.spawn(EntityType.COW, 0.5, 0.5);
            Path path = World.path(new BlockPos(1, 64, 1), 0, 64, 0, 0, 64, 1, 1, 64, 1);
            // After moveTo, advance makes the path's next node (0, 64, 1). That node lies straight
            // along +z from the cow, while the final node lies off to the side.
            cow.getNavigation().moveTo(path, 1.0);
            path.advance();
            // The empty list means no neighbours, so the passage rule alone decides the response.
            HerdEnvironment.Response response = HerdPassage.guide(BetterHerds.manager().behavior(cow), List.of());
            assertEquals("Filing through narrow passage", response.activity());
            assertEquals(0.0, response.direction().x(), 1e-6, "straight on to the node before the bend");
            assertEquals(1.0, response.direction().z(), 1e-6);
            world.server.stopServer();
        }
    }
}
