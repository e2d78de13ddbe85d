package dev.toby.betterherds.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.launch.Launcher;

/** Drives the example console line by line, as a user typing, with the mod booted through the launcher. */
final class Game implements AutoCloseable {
    static final Path CONFIG = Path.of(System.getProperty("fabric.gameDir"), "config", "betterherds.json");
    private static final String END = "\0end";
    private final SynchronousQueue<String> lines = new SynchronousQueue<>();
    private final SynchronousQueue<Boolean> ready = new SynchronousQueue<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Thread thread;

    /** Opens a world with the given settings file contents (null: no file, so defaults are written). */
    Game(String config) throws Exception {
        writeConfig(config);
        BufferedReader in = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                try {
                    ready.put(true);
                    String line = lines.take();
                    return line.equals(END) ? null : line;
                } catch (InterruptedException ex) {
                    return null;
                }
            }
        };
        Class<?> console = Launcher.boot().loadClass("dev.toby.betterherds.example.Console");
        thread = new Thread(() -> {
            try {
                console.getMethod("run", BufferedReader.class, PrintStream.class).invoke(null, in, new PrintStream(out, true));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        thread.start();
        assertTrue(ready.poll(60, TimeUnit.SECONDS) != null, "the console opened a world");
    }

    /** Runs a check inside the game: the class is loaded through the launcher, so it meets the mod with its mixins applied. */
    static void inWorld(Class<? extends Runnable> check) throws Exception {
        writeConfig(null);
        ((Runnable) Launcher.boot().loadClass(check.getName()).getConstructor().newInstance()).run();
    }

    static void writeConfig(String json) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        if (json == null) Files.deleteIfExists(CONFIG);
        else Files.writeString(CONFIG, json);
    }

    /** Types the lines and returns what the console printed for them. */
    synchronized String send(String... typed) throws InterruptedException {
        int mark = out.size();
        for (String line : typed) {
            assertTrue(lines.offer(line, 60, TimeUnit.SECONDS) && ready.poll(60, TimeUnit.SECONDS) != null, "the console took " + line);
        }
        return out.toString().substring(mark);
    }

    /** The where line of an animal. */
    String whereLine(int animal) throws InterruptedException {
        return send("where").lines().filter(line -> line.startsWith("#" + animal + " ")).findFirst().orElseThrow();
    }

    /** The number of the first animal whose where line mentions the state. */
    int line(String where, String state) {
        Matcher m = Pattern.compile("#(\\d+) [^\\n]*" + state).matcher(where);
        assertTrue(m.find(), state);
        return Integer.parseInt(m.group(1));
    }

    /** The x and z of an animal. */
    double[] where(int animal) throws InterruptedException {
        String[] words = whereLine(animal).split(" ");
        return new double[] {Double.parseDouble(words[3]), Double.parseDouble(words[5])};
    }

    /** Advances a tick at a time until the command's reply matches the pattern, or fails after the limit. */
    String tickUntil(int limit, String command, String pattern) throws InterruptedException {
        for (int tick = 0; tick < limit; tick++) {
            String reply = send(command);
            if (Pattern.compile(pattern).matcher(reply).find()) return reply;
            send("tick");
        }
        throw new AssertionError("no \"" + pattern + "\" within " + limit + " ticks; last: " + send(command));
    }

    String output() { return out.toString(); }

    @Override
    public void close() throws InterruptedException {
        lines.put(END);
        thread.join();
    }
}
