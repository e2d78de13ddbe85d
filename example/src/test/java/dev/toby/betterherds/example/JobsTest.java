/*
 * Tests each mod behaviour end to end by typing console lines through Game and matching the text
 * the console prints. Every test opens a world from a settings JSON, or with no file so defaults
 * are written, then spawns animals whose #n follows spawn order, advances ticks, and reads
 * /betterherds replies, where lines or the settings screen listing. Game's tickUntil polls a
 * command each tick up to a limit, so timing assertions are upper bounds rather than exact tick
 * counts. Try-with-resources closes each Game, ending the console's input so the server stops
 * before the next test.
 */
package dev.toby.betterherds.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** One test per job of the mod, played through the example console as a user would. */
class JobsTest {
    /**
     * Horizontal distance between two [x, z] pairs from Game.where.
     */
    private static double distance(double[] a, double[] b) { return Math.hypot(a[0] - b[0], a[1] - b[1]); }

    @Test
    void worldStartReadsTheFileAgainAndKeepsTheLastValidSettings() throws Exception {
        // The world opens disabled; a truncated file on reopen must leave it disabled, and "{}" on
        // the next reopen must bring the reply back to enabled.
        try (Game game = new Game("{\"enabled\": false}")) {
            assertTrue(game.send("/betterherds").contains("Better Herds disabled"));
            Game.writeConfig("{\"enabled\": true,");
            assertTrue(game.send("stop", "open", "/betterherds").contains("Better Herds disabled"));
            Game.writeConfig("{}");
            assertTrue(game.send("stop", "open", "/betterherds").contains("Better Herds enabled"));
        }
    }

    @Test
    void configuredEnabledSpeciesAreTrackedUntilRemoved() throws Exception {
        // Cows get an empty species object and pigs are disabled; the fox has no entry, so only
        // the two cows are expected to be tracked.
        try (Game game = new Game("{\"species\": {\"minecraft:cow\": {}, \"minecraft:pig\": {\"enabled\": false}}}")) {
            game.send("spawn cow 0 5", "spawn cow 2 5", "spawn pig 4 5", "spawn fox 6 5");
            assertTrue(game.send("/betterherds").contains("1 configured types; 2 tracked animals here"));
            assertTrue(game.send("/betterherds inspect #1").contains("Cow |"));
            assertTrue(game.send("/betterherds inspect #3").contains("That entity has no configured ground-herd behavior."));
            assertTrue(game.send("/betterherds inspect #4").contains("That entity has no configured ground-herd behavior."));
            // Ten 1-point hits from Dev are expected to kill cow #2, after which the tracked count
            // must fall to one.
            for (int hit = 0; hit < 10; hit++) game.send("hurt #2");
            assertTrue(game.send("/betterherds").contains("1 tracked animals here"));
        }
    }

    @Test
    void cowsFormCappedSubherdsThatTravelTogether() throws Exception {
        try (Game game = new Game("{\"subherdSize\": 4}")) {
            // Six cows under a cap of four are expected to split into a group of four and one of
            // two.
            game.send("spawn cow 0 4", "spawn cow 1 5", "spawn cow 2 4", "spawn cow 0 6", "spawn cow 2 6", "spawn cow 1 7", "tick 40");
            String groups = game.send("/betterherds inspect #1", "/betterherds inspect #2", "/betterherds inspect #3",
                    "/betterherds inspect #4", "/betterherds inspect #5", "/betterherds inspect #6");
            assertTrue(groups.contains("(4 animals)") && groups.contains("(2 animals)"), groups);
            double[] start = game.where(1);
            game.send("tick 400");
            assertTrue(distance(start, game.where(1)) > 5, "the herd travelled");
            // After 400 ticks the first cow must have moved more than 5 blocks and each other cow
            // must still be within 12 of it.
            for (int cow = 2; cow <= 6; cow++) assertTrue(distance(game.where(1), game.where(cow)) < 12, "cow " + cow + " kept up");
        }
    }

    @Test
    void horsesDonkeysAndMulesShareOneEquineHerd() throws Exception {
        try (Game game = new Game(null)) {
            // With defaults, the mule's inspect must report all three equines in one group.
            game.send("spawn horse 20 20", "spawn donkey 24 20", "spawn mule 22 24", "tick 60");
            assertTrue(game.send("/betterherds inspect #3").contains("(3 animals)"));
        }
    }

    @Test
    void aPennedAnimalBacksOffAfterFailedPaths() throws Exception {
        try (Game game = new Game(null)) {
            // Fences a 3 by 3 ring two blocks high around the origin, clears its centre column and
            // spawns cow #1 inside with two cows outside, so its paths to them fail.
            game.send("block -1 64 -1 1 65 1 oak_fence", "block 0 64 0 0 65 0 air", "spawn cow 0.5 0.5", "spawn cow 5 0", "spawn cow 6 2");
            game.tickUntil(400, "/betterherds inspect #1", "blocked: backing off[^\\n]*\\n.*failed path attempts: 2");
        }
    }

    @Test
    void aRestingHerdDoesNotStroll() throws Exception {
        // A 60-tick roam, a 4000-tick rest and no variation make a herd that rests for far longer
        // than the test watches.
        try (Game game = new Game("{\"groupRoamTicks\": 60, \"groupRestTicks\": 4000, \"groupTimingVariation\": 0}")) {
            game.send("spawn cow 0 4", "spawn cow 2 4", "spawn cow 1 6");
            game.tickUntil(300, "/betterherds inspect #3", "Resting with subherd");
            double[][] before = {game.where(1), game.where(2), game.where(3)};
            game.send("tick 600");
            // Each cow must stay within 3 blocks over 600 ticks of rest.
            for (int cow = 1; cow <= 3; cow++) assertTrue(distance(before[cow - 1], game.where(cow)) < 3, "cow " + cow + " stayed");
        }
    }

    @Test
    void aHurtCowsHerdMatesTakeUpTheAlarmAndFlee() throws Exception {
        try (Game game = new Game(null)) {
            game.send("spawn cow 3 3", "spawn cow 4 5", "spawn cow 6 4", "tick 20");
            // Cow #3's distance from the origin, where Dev stands, is compared after the alarm; it
            // must grow by more than 3 blocks.
            double before = Math.hypot(game.where(3)[0], game.where(3)[1]);
            game.send("hurt #1");
            game.tickUntil(40, "/betterherds inspect #3", "herd alarm");
            game.send("tick 100");
            assertTrue(Math.hypot(game.where(3)[0], game.where(3)[1]) > before + 3, "fled from Dev");
        }
    }

    /**
     * Shared by the resting tests: the same rest timing plus an update interval of 2 ticks and
     * zero reaction delay and jitter.
     */
    private static final String RESTING = "{\"groupRoamTicks\": 60, \"groupRestTicks\": 4000, \"groupTimingVariation\": 0, "
            + "\"updateIntervalTicks\": 2, \"reactionDelayTicks\": 0, \"reactionJitterTicks\": 0}";

    /** Three animals rest until one shows the state; once a hit on a herd mate alarms that one, the state ends. */
    private static void anAlarmEnds(String state, String... spawns) throws Exception {
        try (Game game = new Game(RESTING)) {
            game.send(spawns);
            // Ticks until some animal's where line shows the state, then line picks the first such
            // animal number.
            int animal = game.line(game.tickUntil(3000, "where", " " + state), state);
            // animal % 3 + 1 picks a different one of the three: 1 hits #2, 2 hits #3 and 3 hits
            // #1.
            game.send("hurt #" + (animal % 3 + 1));
            game.tickUntil(40, "/betterherds inspect #" + animal, "herd alarm");
            // One more tick after the alarm shows, and the state must be gone from the where line.
            game.send("tick");
            assertFalse(game.whereLine(animal).contains(state));
        }
    }

    @Test
    void anAlarmStandsASittingCamelUp() throws Exception { anAlarmEnds("sitting", "spawn camel 3 3", "spawn camel 6 3", "spawn camel 5 6"); }

    @Test
    void anAlarmStopsAGrazingHorse() throws Exception { anAlarmEnds("eating", "spawn horse 3 3", "spawn horse 6 3", "spawn horse 5 6"); }

    @Test
    void anAlarmEndsSheepGrazingAndItsAnimation() throws Exception {
        // Two of the three sheep are babies; any of the three may be the one seen grazing.
        anAlarmEnds("grazing", "spawn sheep 3 3", "spawn sheep 5 3 baby", "spawn sheep 5 5 baby");
    }

    @Test
    void otherSpeciesStartleWhenTwoPanickingAnimalsShareASource() throws Exception {
        try (Game game = new Game(null)) {
            // Three cows and two sheep; hitting cow #1 must startle sheep #4 within 80 ticks.
            game.send("spawn cow 3 3", "spawn cow 4 5", "spawn cow 5 3", "spawn sheep 6 5", "spawn sheep 7 4", "tick 20", "hurt #1");
            game.tickUntil(80, "/betterherds inspect #4", "Startled by nearby herd");
        }
    }

    @Test
    void animalsGiveWayToAnApproachingPlayerWithoutTheirFood() throws Exception {
        try (Game game = new Game(RESTING)) {
            game.send("spawn cow 0 8", "spawn cow 1 9");
            game.tickUntil(300, "/betterherds inspect #1", "Resting with subherd");
            double[] cow = game.where(1);
            // Holding wheat, Dev walks to 2 blocks from the resting cow along z, and the cow must
            // not give way.
            String seen = game.send("hold wheat", "walk " + cow[0] + " " + (cow[1] - 2), "/betterherds inspect #1");
            assertFalse(seen.contains("Giving space to player"), seen);
            // With an empty hand Dev backs off to 7 blocks and comes back to 2, and within 10
            // ticks the cow must be giving space.
            game.send("hold air", "walk " + cow[0] + " " + (cow[1] - 7), "walk " + cow[0] + " " + (cow[1] - 2));
            game.tickUntil(10, "/betterherds inspect #1", "Giving space to player");
        }
    }

    @Test
    void sheepRetreatFromWildWolvesAndChickensFromFoxes() throws Exception {
        try (Game game = new Game(null)) {
            // A tame wolf 4 blocks from the sheep must not trigger a retreat, while a fox 4 blocks
            // from the chicken must.
            game.send("spawn sheep 10 10", "spawn wolf 10 14 tame", "spawn chicken -10 -10", "spawn fox -10 -14", "tick 20");
            assertTrue(game.send("/betterherds inspect #3").contains("Retreating from predator"));
            assertFalse(game.send("/betterherds inspect #1").contains("Retreating from predator"));
            // A wild wolf 3 blocks from the sheep must then make it retreat.
            game.send("spawn wolf 10 7", "tick 20");
            assertTrue(game.send("/betterherds inspect #1").contains("Retreating from predator"));
        }
    }

    @Test
    void inRainAHerdFilesThroughAGateToCover() throws Exception {
        try (Game game = new Game(null)) {
            // Builds a fenced square from -5 to 5 with a one-block gap at x 5, z 0 and a plank
            // roof over x 7 to 14, z -4 to 4, then puts four cows inside and starts rain.
            game.send("block -5 64 -5 5 64 -5 oak_fence", "block -5 64 5 5 64 5 oak_fence", "block -5 64 -5 -5 64 5 oak_fence",
                    "block 5 64 -5 5 64 5 oak_fence", "block 5 64 0 air", "block 7 66 -4 14 66 4 oak_planks",
                    "spawn cow 2 1", "spawn cow 3 -1", "spawn cow 1 -2", "spawn cow 2 3", "rain on");
            String seen = "";
            // Polls every 5 ticks for up to 120 rounds, 600 ticks in all, collecting the inspect
            // replies until all four cows are under the roof.
            for (int i = 0; i < 120 && !underRoof(game); i++) {
                seen += game.send("tick 5", "/betterherds inspect #1", "/betterherds inspect #2", "/betterherds inspect #3", "/betterherds inspect #4");
            }
            assertTrue(underRoof(game), game.send("where"));
            // The collected replies must show both filing through and waiting at the gap.
            assertTrue(seen.contains("Filing through narrow passage") && seen.contains("Waiting at narrow passage"));
        }
    }

    /**
     * True only when every cow's x is between 7 and 14 and its z is within 4 of zero, the
     * footprint of the plank roof.
     */
    private static boolean underRoof(Game game) throws InterruptedException {
        for (int cow = 1; cow <= 4; cow++) {
            double[] at = game.where(cow);
            if (at[0] < 7 || at[0] > 14 || Math.abs(at[1]) > 4) return false;
        }
        return true;
    }

    @Test
    void restingAnimalsShuffleApartWhenCrowded() throws Exception {
        try (Game game = new Game(RESTING)) {
            // Three cows spawned 0.2 blocks apart must eventually shuffle apart once resting.
            game.send("spawn cow 3 3", "spawn cow 3.2 3", "spawn cow 3 3.2");
            game.tickUntil(400, "/betterherds inspect #1", "Adjusting personal space");
        }
    }

    @Test
    void aFreeWildWolfJoinsAPackmatesHuntButATameOneDoesNot() throws Exception {
        try (Game game = new Game(null)) {
            // Wolf #1 is made to target sheep #4; wild wolf #2 must join within 100 ticks while
            // tame wolf #3 must not.
            game.send("spawn wolf 0 5", "spawn wolf 2 5", "spawn wolf 3 7 tame", "spawn sheep 4 5", "target #1 #4");
            game.tickUntil(100, "where", "#2 wolf at [^\\n]* targeting");
            assertFalse(game.whereLine(3).contains("targeting"));
        }
    }

    @Test
    void aBabyGoatFollowsAnAdultOrSearchesForOne() throws Exception {
        try (Game game = new Game(null)) {
            // Baby #1 starts 20 blocks from adult #2 and baby #3 is far from both; #1 must first
            // search, then settle within 5 blocks of the adult.
            game.send("spawn goat 0 5 baby", "spawn goat 20 5", "spawn goat -60 60 baby");
            game.tickUntil(60, "/betterherds inspect #1", "searching for a herd");
            game.tickUntil(400, "/betterherds inspect #1", "near an adult goat");
            assertTrue(distance(game.where(1), game.where(2)) < 5);
            assertTrue(game.send("/betterherds inspect #3").contains("looking for adult goats"));
        }
    }

    @Test
    void statusIsForOperatorsOnly() throws Exception {
        try (Game game = new Game(null)) {
            game.send("spawn cow 0 5", "tick 40");
            // With defaults the status reply must count twelve configured types and the one cow.
            assertTrue(game.send("/betterherds status").contains("Better Herds enabled; 12 configured types; 1 tracked animals here; evaluations="));
            // Alex joins with permission level 0, and every subcommand, bare or with arguments,
            // must be unknown to Alex.
            game.send("player Alex");
            for (String command : new String[] {"", " status", " reload", " debug true", " inspect #1"}) {
                assertTrue(game.send("as Alex /betterherds" + command).contains("Alex [failure] Unknown command"), command);
            }
        }
    }

    @Test
    void reloadAppliesAGoodFileAndRejectsABadOne() throws Exception {
        try (Game game = new Game(null)) {
            game.send("spawn cow 0 4", "spawn cow 1 5", "spawn cow 2 4", "spawn cow 0 6", "spawn cow 2 6", "tick 40");
            // By default the five cows must form one group of five.
            assertTrue(game.send("/betterherds inspect #1").contains("(5 animals)"));
            Game.writeConfig("{\"subherdSize\": 3}");
            // After reload with a cap of 3 and 40 more ticks, cow #1's group must hold two or
            // three.
            assertTrue(game.send("/betterherds reload").contains("Better Herds reloaded; 12 configured types. Existing animals updated."));
            game.send("tick 40");
            assertTrue(game.send("/betterherds inspect #1").matches("(?s).*\\([23] animals\\).*"));
            Game.writeConfig("{\"subherdSize\": 0}");
            // A zero cap and a truncated file must both be rejected, naming the field or the JSON
            // error.
            assertTrue(game.send("/betterherds reload").contains("Reload rejected; previous settings kept. subherdSize"));
            Game.writeConfig("{\"subherdSize\": ");
            assertTrue(game.send("/betterherds reload").contains("Reload rejected; previous settings kept. Malformed JSON"));
        }
    }

    @Test
    void debugShowsTheLookedAtAnimalUntilTurnedOffOrTheOperatorLeaves() throws Exception {
        try (Game game = new Game(null)) {
            game.send("spawn cow 0 4", "spawn cow 2 5", "look #1", "/betterherds debug true extra");
            // The failure is read from all output, since the extra argument must make the whole
            // command fail.
            assertTrue(game.output().contains("Dev [failure] Incorrect argument for command"));
            assertTrue(game.send("/betterherds debug").contains("Herd debug on."));
            String shown = game.send("look #1", "tick 10");
            assertTrue(shown.contains("Dev [action bar] Cow | ") && shown.contains("Dev [particle] dust #4cff7f"), shown);
            // Turning debug off must send an empty action bar line, and no particles may follow.
            assertTrue(game.send("/betterherds debug false").contains("Dev [action bar] \n"));
            assertFalse(game.send("tick 20").contains("[particle]"));
            game.send("/betterherds debug true", "disconnect Dev", "open");
        }
    }

    @Test
    void inspectDescribesTheLookedAtOrSelectedAnimal() throws Exception {
        try (Game game = new Game(null)) {
            game.send("spawn cow 0 4", "spawn fox 9 9", "tick 5", "look #1");
            // With no argument, inspect uses the cow Dev looks at; a selector must also work.
            assertTrue(game.send("/betterherds inspect").contains("Dev [chat] Cow | "));
            assertTrue(game.send("/betterherds inspect @n[type=minecraft:cow]").contains("Group type: cow; failed path attempts: 0"));
            // Looking up at an empty sky must give the hint, and a server source without a player
            // must be refused.
            assertTrue(game.send("look 0 70 -20", "/betterherds inspect").contains("Look directly at a nearby herd animal"));
            assertTrue(game.send("/betterherds inspect #2").contains("That entity has no configured ground-herd behavior."));
            assertTrue(game.send("server /betterherds inspect").contains("Server [failure] A player is required"));
        }
    }

    @Test
    void theSettingsScreenEditsSavesAndReloadsTheOpenWorld() throws Exception {
        try (Game game = new Game(null)) {
            String screen = game.send("settings");
            // The listing must show the three pages and settings from the first two.
            assertTrue(screen.contains("[page 1] Herd behavior") && screen.contains("[page 2] Finding a herd") && screen.contains("[page 3] Cow"));
            assertTrue(screen.contains("Join nearby pack hunts") && screen.contains("Seek grassy areas"));
            // Entry 1.4 is the subherd size, which the save below writes to the file; 30 is above
            // its maximum.
            assertTrue(game.send("set 1.4 30").contains("Value too high"));
            game.send("spawn cow 0 4", "spawn cow 1 5", "spawn cow 2 4", "spawn cow 0 6", "spawn cow 2 6", "set 1.4 4", "save", "tick 40");
            assertTrue(Files.readString(Game.CONFIG).contains("\"subherdSize\": 4"));
            // After setting 4 and saving, the file must hold the new cap and cow #1's group must
            // be one to four.
            assertTrue(game.send("/betterherds inspect #1").matches("(?s).*\\([1-4] animals\\).*"));
            Game.writeConfig("{ broken");
            // A broken file must surface in the reopened settings screen's title.
            assertTrue(game.send("close", "settings").contains("[screen] Cannot read config/betterherds.json: Malformed JSON"));
        }
    }

    @Test
    void stoppingTheServerDropsTrackedAnimalsAndDebugState() throws Exception {
        try (Game game = new Game(null)) {
            // Debug is on and a cow is tracked when the world stops; after reopening only the new
            // cow counts and no action bar is sent.
            game.send("spawn cow 0 4", "/betterherds debug true", "stop", "open", "spawn cow 0 4", "look #1");
            assertTrue(game.send("/betterherds").contains("1 tracked animals here"));
            assertFalse(game.send("tick 20").contains("[action bar]"));
        }
    }
}
