package com.peltetix.minecartspeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the stand-in loader and server, started in a child process in a fresh game directory. */
class HostTest {
    private static final String BOOST_LINE = "fill 0 63 0 60 63 0 minecraft:redstone_block\n"
            + "fill 0 64 0 60 64 0 minecraft:powered_rail[powered=true]\nsummon minecart 0.5 64.0625 0.5 0.4 0 1\n";
    private static final Pattern TICK = Pattern.compile("tick \\d+ cart 0 at (\\S+) (\\S+) \\S+ passengers (\\d+)");

    @TempDir
    Path dir;

    private Process start(String config, String... args) throws IOException {
        if (config != null) Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("minecart-speed.json"), config);
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.Launch"));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    private static String finish(Process process, String input) throws Exception {
        try (Writer console = process.outputWriter()) {
            console.write(input);
        }
        String output = process.inputReader().lines().collect(Collectors.joining("\n"));
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /** Per tick line: x moved since the line before (from the summoned x 0.5), y, passengers. */
    private static List<double[]> ticks(String output) {
        List<double[]> ticks = new ArrayList<>();
        double x = 0.5;
        for (Matcher m = TICK.matcher(output); m.find(); x = Double.parseDouble(m.group(1))) {
            ticks.add(new double[] {Double.parseDouble(m.group(1)) - x, Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))});
        }
        return ticks;
    }

    @Test
    void firstStartWritesTheDefaultConfigAndLoadsTheMod() throws Exception {
        String output = finish(start(null), "");
        assertTrue(output.contains("Minecart Speed loaded — boost 120.0 blocks/sec, triggers: [minecraft:redstone_block]"), output);
        assertEquals(new Gson().toJsonTree(new MinecartSpeedConfig()),
                JsonParser.parseString(Files.readString(dir.resolve("config/minecart-speed.json"))));
    }

    @Test
    void clientStartRunsTheClientEntrypointAndStillBoosts() throws Exception {
        String output = finish(start(null, "client"), BOOST_LINE + "tick 2\n");
        assertTrue(output.contains("Running client entrypoint com.peltetix.minecartspeed.client.MinecartSpeedClient"), output);
        assertEquals(1.147, ticks(output).get(1)[0], 1e-3);
    }

    @Test
    void boostRampsUpToTheConfiguredSpeedAndKeepsPassengers() throws Exception {
        List<double[]> ticks = ticks(finish(start(null), BOOST_LINE + "tick 5\n"));
        double[] expected = {0.4, 1.147, 3.287, 6.0, 6.0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ticks.get(i)[0], 1e-3, "tick " + (i + 1));
            assertEquals(1, ticks.get(i)[2]);
        }
    }

    @Test
    void boostEjectsPassengersWhenConfigured() throws Exception {
        String output = finish(start("{\"ejectPassengersOnBoost\": true}"), BOOST_LINE + "tick 1\n");
        assertEquals(0, ticks(output).get(0)[2]);
    }

    @Test
    void maxSpeedIsRaisedOnlyWhileEnabled() throws Exception {
        String plainRail = "fill 0 64 0 60 64 0 minecraft:rail\nsummon minecart 0.5 64.0625 0.5 1.0 0\ntick 2\n";
        assertEquals(1.0, ticks(finish(start(null), plainRail)).get(1)[0], 1e-9);
        assertEquals(0.4, ticks(finish(start("{\"enabled\": false}"), plainRail)).get(1)[0], 1e-9);
    }

    @Test
    void cartIsPutBackOnTheLastRailUnlessKeepOnRailsIsOff() throws Exception {
        String shortLine = BOOST_LINE.replace(" 60 ", " 10 ") + "tick 8\n";
        double x = 0.5;
        for (double[] tick : ticks(finish(start(null), shortLine))) {
            x += tick[0];
            assertTrue(x < 11.0 && tick[1] == 64.0625, "the cart stays on the rails that end at x 11");
        }
        List<double[]> off = ticks(finish(start("{\"keepOnRails\": false}"), shortLine));
        assertTrue(off.get(7)[1] < 64.0, "the cart falls off the end of the line");
    }

    @Test
    void operatorReloadsTheConfigAndAPlayerIsRefused() throws Exception {
        Process process = start(null);
        while (!process.inputReader().readLine().contains("Minecart Speed loaded")) { }
        Files.writeString(dir.resolve("config/minecart-speed.json"), "{\"boostSpeed\": 60.0}");
        String output = finish(process, BOOST_LINE + "tick 4\nplayer minecartspeed reload\ntick 1\nminecartspeed reload\ntick 1\n");
        assertTrue(output.contains("Unknown or incomplete command"), output);
        assertTrue(output.contains("Minecart Speed config reloaded (60.0 blocks/sec)"), output);
        assertEquals(6.0, ticks(output).get(4)[0], 1e-3);
        assertEquals(3.0, ticks(output).get(5)[0], 1e-3);
    }
}
