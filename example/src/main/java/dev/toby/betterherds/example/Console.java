// The host's part, not the mod: a console that opens a singleplayer world (integrated server, flat grass, one
// operator player at the origin) and plays the game and the user around the mod. Nothing here computes a herd result.
package dev.toby.betterherds.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * The three fields below are the console's whole state: the running server, the joined players by
 * name and the entities it spawned, which #n refers to by position.
 */
public final class Console {
    /**
     * Matches #n references inside a typed command so they can be swapped for the entity's UUID
     * before the game parses it, e.g. "/tp #2 0 64 0" becomes the second spawned entity's UUID.
     */
    private static final Pattern SPAWNED = Pattern.compile("#(\\d+)");
    private final PrintStream out;
    /**
     * Insertion-ordered so Dev, joined on open, comes first; emptied by stop so names from a
     * stopped world no longer resolve.
     */
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /**
     * Entries are never removed while a world is open, so #n keeps naming the same entity after it
     * dies; where then prints it as gone.
     */
    private final List<Entity> spawned = new ArrayList<>();
    /**
     * Null while no world is open; handle refuses every word but open in that state.
     */
    private IntegratedServer server;

    private Console(PrintStream out) { this.out = out; }

    public static void main(String[] args) throws IOException {
        run(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    /** Opens a world, plays each line until the input ends, then stops the server. */
    public static void run(BufferedReader in, PrintStream out) throws IOException {
        Console console = new Console(out);
        console.open();
        // Reads until the input ends; readLine returning null is the only way the loop stops.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            // Blank lines and lines starting with # are skipped without echo, so script comments
            // never reach handle.
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                console.handle(line);
            } catch (RuntimeException ex) {
                // Any runtime failure of one line is printed with a "? " prefix and the next line
                // still runs; when the exception has no message its toString is printed instead.
                out.println("? " + (ex.getMessage() == null ? ex : ex.getMessage()));
            }
        }
        // Skipped when the script already stopped the world, since stop reads the server field.
        if (console.server != null) console.stop();
        out.flush();
    }

    private void handle(String line) {
        String[] w = line.split("\\s+");
        if (!w[0].equals("open") && server == null) throw new IllegalStateException("no world is open; type open");
        switch (w[0]) {
            case "open" -> open();
            case "stop" -> stop();
            // "server " is seven characters, so the rest of the line is the command, run with no
            // player so command builds the console-style source.
            case "server" -> command(null, line.substring(7));
            // Everything from the first slash is the command, so "as Alex /betterherds status"
            // runs "/betterherds status" as Alex.
            case "as" -> command(player(w[1]), line.substring(line.indexOf('/')));
            case "spawn" -> spawn(w);
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            // The attacker is the second reference when given, otherwise Dev; the damage is always
            // 1.
            case "hurt" -> ((LivingEntity) entity(w[1])).hurt(w.length > 2 ? (LivingEntity) entity(w[2]) : player("Dev"), 1);
            case "target" -> ((Mob) entity(w[1])).setTarget((LivingEntity) entity(w[2]));
            case "rain" -> level().setRaining(w[1].equals("on"));
            case "block" -> block(w);
            case "walk", "sprint", "sneak" -> move(w[0], number(w[1]), number(w[2]));
            case "hold" -> player("Dev").setMainHandItem(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(w[1]))));
            // One word aims at the centre of that entity's bounding box; three words aim at a
            // point.
            case "look" -> look(w.length == 2 ? entity(w[1]).getBoundingBox().getCenter() : new Vec3(number(w[1]), number(w[2]), number(w[3])));
            case "where" -> where();
            case "player" -> join(w[1], 0);
            // player throws for an unknown name before anything is removed from the map.
            case "disconnect" -> server.disconnect(players.remove(player(w[1]).getName().getString()));
            case "settings" -> {
                // Opens the config screen of the first modmenu entrypoint with no parent screen,
                // then prints its title and, with Cloth Config present, its numbered entries.
                Minecraft.getInstance().setScreen(FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0)
                        .getModConfigScreenFactory().create(null));
                show();
                if (FabricLoader.getInstance().isModLoaded("cloth-config")) ClothSettings.print(Minecraft.getInstance().getScreen(), out);
            }
            case "set", "save" -> {
                if (!FabricLoader.getInstance().isModLoaded("cloth-config")) throw new IllegalStateException("no settings editor is open");
                // The value is the text after the address, stripped, so it may contain spaces;
                // "set 1.4 30" passes "30".
                if (w[0].equals("set")) ClothSettings.set(Minecraft.getInstance().getScreen(), w[1], line.substring(line.indexOf(w[1]) + w[1].length()).strip());
                else ClothSettings.save(Minecraft.getInstance().getScreen());
                // Lets pending client tasks run before output, so after save the printed title is
                // the screen then current.
                Minecraft.getInstance().runTasks();
                if (w[0].equals("save")) show();
            }
            case "close" -> {
                Minecraft.getInstance().getScreen().onClose();
                show();
            }
            default -> {
                // Any other line must be a slash command, which runs as Dev.
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown word: " + w[0]);
                command(player("Dev"), line);
            }
        }
    }

    /**
     * The fixed seed 1 is passed to every new server; clearing spawned restarts #n numbering at 1
     * for the new world.
     */
    private void open() {
        if (server != null) throw new IllegalStateException("a world is already open");
        server = new IntegratedServer(1L);
        server.start();
        Minecraft.getInstance().setSingleplayerServer(server);
        spawned.clear();
        join("Dev", 4);
        // Dev joins with permission level 4, which the message below calls operator.
        out.println("world open; Dev (operator) at 0 64 0");
    }

    /**
     * Leaves spawned untouched; it is only cleared by the next open.
     */
    private void stop() {
        server.stopServer();
        Minecraft.getInstance().setSingleplayerServer(null);
        server = null;
        players.clear();
        out.println("server stopped");
    }

    private ServerLevel level() { return server.overworld(); }

    private void join(String name, int permissionLevel) {
        // Every player starts at x 0, z 0, one block above ground level, and its output lines are
        // prefixed with its name, as in "Dev [chat] ...".
        ServerPlayer player = server.placeNewPlayer(name, permissionLevel, 0, Level.GROUND_Y + 1, 0);
        player.output = line -> out.println(name + " " + line);
        players.put(name, player);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    /** An entity by #n (the n-th spawned), player name or UUID. */
    private Entity entity(String ref) {
        // Player names win over the other forms, then #n counts from 1 into spawned, and anything
        // else must parse as a UUID in the overworld; "#0" or a bad UUID throws rather than
        // returning null.
        Entity entity = players.containsKey(ref) ? players.get(ref)
                : ref.startsWith("#") ? spawned.get(Integer.parseInt(ref.substring(1)) - 1) : level().getEntity(UUID.fromString(ref));
        if (entity == null) throw new IllegalArgumentException("no entity " + ref);
        return entity;
    }

    /**
     * Expands every #n to a UUID, lets the server finish queued tasks, then runs the command; with
     * no player the source grants every permission and prints replies as "Server ...".
     */
    private void command(ServerPlayer player, String command) {
        Matcher refs = SPAWNED.matcher(command);
        StringBuilder expanded = new StringBuilder();
        while (refs.find()) refs.appendReplacement(expanded, entity(refs.group()).getUUID().toString());
        refs.appendTail(expanded);
        server.runAllTasks();
        server.getCommands().performPrefixedCommand(player != null ? player.createCommandSourceStack()
                : new CommandSourceStack(level(), null, permission -> true, text -> out.println("Server " + text)),
                expanded.toString());
    }

    private void spawn(String[] w) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1]));
        // Unknown ids and the player type are rejected because players only enter through join.
        if (type == null || type == EntityType.PLAYER) throw new IllegalArgumentException("no animal type " + w[1]);
        Entity entity = type.create(level());
        double x = number(w[2]), z = number(w[3]);
        // Starts one block above ground and climbs a block at a time until the block there is air,
        // so spawning over a fence lands the entity on top of it.
        int y = Level.GROUND_Y + 1;
        while (!level().getBlockState(BlockPos.containing(x, y, z)).isAir()) y++;
        entity.setPos(x, y, z);
        // baby needs an Animal and tame a TamableAnimal; other types throw a ClassCastException
        // that run reports.
        if (w.length > 4 && w[4].equals("baby")) ((Animal) entity).setBaby(true);
        if (w.length > 4 && w[4].equals("tame")) ((TamableAnimal) entity).setTame(true);
        // Added to the list before entering the world, so the printed #n is the list size, which
        // is the number entity() will resolve.
        spawned.add(entity);
        level().addFreshEntity(entity);
        out.println("spawned #" + spawned.size() + " " + w[1] + " " + entity.getUUID() + " at " + entity.position());
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /**
     * The block id is always the last word: four words set one block, seven fill the box between
     * two corners given in any order.
     */
    private void block(String[] w) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[w.length - 1]));
        if (block == null) throw new IllegalArgumentException("no block " + w[w.length - 1]);
        // Coordinates are truncated toward zero, so -0.5 becomes 0.
        BlockPos from = new BlockPos((int) number(w[1]), (int) number(w[2]), (int) number(w[3]));
        BlockPos to = w.length > 5 ? new BlockPos((int) number(w[4]), (int) number(w[5]), (int) number(w[6])) : from;
        for (int x = Math.min(from.x(), to.x()); x <= Math.max(from.x(), to.x()); x++)
            for (int y = Math.min(from.y(), to.y()); y <= Math.max(from.y(), to.y()); y++)
                for (int z = Math.min(from.z(), to.z()); z <= Math.max(from.z(), to.z()); z++)
                    level().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    /** Walks, sprints or sneaks Dev to x z at the game's speeds, one world tick per step. */
    private void move(String gait, double x, double z) {
        ServerPlayer dev = player("Dev");
        // Both flags are set every call, so a later walk clears sprinting or sneaking left by an
        // earlier one.
        dev.setSprinting(gait.equals("sprint"));
        dev.setShiftKeyDown(gait.equals("sneak"));
        // Distance moved per tick for each gait; walking is the default.
        double step = gait.equals("sprint") ? 0.28 : gait.equals("sneak") ? 0.065 : 0.216;
        // Each pass moves min(step, remaining) toward the target at unchanged height and ticks
        // once; a 1-block walk takes five ticks, four of 0.216 and a last of 0.136 where t reaches
        // 1 and lands exactly.
        for (double left; (left = Math.hypot(x - dev.getX(), z - dev.getZ())) > 1.0E-6; ) {
            double t = Math.min(1, step / left);
            dev.setPos(dev.getX() + (x - dev.getX()) * t, dev.getY(), dev.getZ() + (z - dev.getZ()) * t);
            server.tickServer();
        }
    }

    /**
     * Turns Dev from the eye position: a target straight along +z gives yaw 0, one along +x gives
     * yaw -90, and a target above gives a negative pitch.
     */
    private void look(Vec3 at) {
        ServerPlayer dev = player("Dev");
        Vec3 d = at.subtract(dev.getEyePosition());
        dev.yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        dev.xRot = (float) Math.toDegrees(-Math.atan2(d.y, Math.hypot(d.x, d.z)));
    }

    /**
     * One line per spawned entity in #n order, with flags appended for baby, sitting camel, eating
     * or rearing horse, grazing sheep and any attack target.
     */
    private void where() {
        for (int i = 0; i < spawned.size(); i++) {
            Entity e = spawned.get(i);
            StringBuilder line = new StringBuilder("#" + (i + 1) + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).path()
                    + (e.isRemoved() ? " gone" : " at " + e.position()));
            if (e instanceof LivingEntity living && living.isBaby()) line.append(" baby");
            if (e instanceof Camel camel && camel.isCamelSitting()) line.append(" sitting");
            if (e instanceof AbstractHorse horse && horse.isEating()) line.append(" eating");
            if (e instanceof AbstractHorse horse && horse.isStanding()) line.append(" rearing");
            // A sheep counts as grazing when its head-eat scale at partial tick 0 is above zero.
            if (e instanceof Sheep sheep && sheep.getHeadEatPositionScale(0) > 0) line.append(" grazing");
            if (e instanceof Mob mob && mob.getTarget() != null) line.append(" targeting ").append(mob.getTarget().getUUID());
            out.println(line);
        }
    }

    /**
     * Prints "[screen] none" when no screen is open, otherwise the title of the current screen.
     */
    private void show() {
        Screen screen = Minecraft.getInstance().getScreen();
        out.println(screen == null ? "[screen] none" : "[screen] " + screen.getTitle().getString());
    }

    /**
     * A malformed number throws NumberFormatException, which run prints as a failed line.
     */
    private static double number(String text) { return Double.parseDouble(text); }
}
