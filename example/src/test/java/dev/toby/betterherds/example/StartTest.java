/*
 * Starts the example Console as a child JVM through the Fabric launcher, reusing this JVM's class
 * path. Each test gets its own temporary game directory, which holds config/betterherds.json. The
 * tests send console lines on standard input and search the merged standard output and error for
 * the mod's messages. Dropping cloth-config from the class path exercises the path where the
 * settings screen cannot open.
 */
package dev.toby.betterherds.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the console in a fresh JVM through the launcher, as the README's start command does. */
class StartTest {
    /**
     * JUnit gives each test a fresh empty directory, so no config file survives between tests.
     */
    @TempDir
    Path gameDir;

    private Process start(boolean cloth) throws Exception {
        // Removes every class path entry whose text contains "cloth-config" when cloth is false,
        // and keeps them all otherwise.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> cloth || !entry.contains("cloth-config")).collect(Collectors.joining(File.pathSeparator));
        // The child uses the java binary of the running JDK. The fabric.gameDir property points
        // its config at the temporary directory, and merging stderr puts log lines into the same
        // stream the tests read.
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfabric.gameDir=" + gameDir,
                "-cp", classPath, "net.fabricmc.loader.launch.Launcher", "dev.toby.betterherds.example.Console")
                .redirectErrorStream(true).start();
    }

    private String play(boolean cloth, String lines) throws Exception {
        Process process = start(cloth);
        // Closing standard input after the last line ends the console's input. readAllBytes then
        // blocks until the process closes its output.
        process.getOutputStream().write(lines.getBytes());
        process.getOutputStream().close();
        return new String(process.getInputStream().readAllBytes());
    }

    @Test
    void startUpWritesMissingSettingsAndReportsTheRegisteredTypes() throws Exception {
        // With no config file present, start-up writes the defaults, which list the twelve default
        // species including mooshroom.
        String output = play(true, "stop\n");
        assertTrue(output.contains("Better Herds initialized: 12 registered herd-capable entity types (12 configured entries), enabled=true"), output);
        assertTrue(Files.readString(gameDir.resolve("config/betterherds.json")).contains("\"minecraft:mooshroom\""));
    }

    @Test
    void anUnreadableFileIsKeptAndTheModRunsDisabledUntilAGoodReload() throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config")).resolve("betterherds.json");
        Files.writeString(config, "{ \"enabled\": tru");
        Process process = start(true);
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        PrintWriter in = new PrintWriter(process.getOutputStream(), true);
        in.println("/betterherds");
        String seen = "";
        // Reads line by line until the reply to /betterherds, marked by "Dev [chat]", appears or
        // the stream ends. By that point the load error has been logged.
        for (String line; !seen.contains("Dev [chat]") && (line = out.readLine()) != null; ) seen += line + "\n";
        assertTrue(seen.contains("Cannot load") && seen.contains("Better Herds disabled"), seen);
        // The broken file must be left byte for byte as it was.
        assertEquals("{ \"enabled\": tru", Files.readString(config));
        // An empty object parses to all defaults, so the reload reports the twelve default types.
        Files.writeString(config, "{}");
        in.println("/betterherds reload");
        in.close();
        assertTrue(new String(process.getInputStream().readAllBytes()).contains("Better Herds reloaded; 12 configured types."));
    }

    @Test
    void withoutClothConfigTheSettingsShowTheInstallNotice() throws Exception {
        assertTrue(play(false, "settings\n").contains("[screen] Install Cloth Config API 26.3.159 for Minecraft 26.3 to edit Better Herds settings here."));
    }
}
