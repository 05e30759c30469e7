// Stand-in for Minecraft's dedicated server: one ServerLevel, its minecarts and a console that reads lines
// from stdin until end of input: the verbs fill, summon, tick and player (see the README), else a command.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Main {
    private static final ServerLevel LEVEL = new ServerLevel();
    private static final List<AbstractMinecart> MINECARTS = new ArrayList<>();
    private static int ticks;

    public static void main(String[] args) throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher =
                new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext() {}).getDispatcher();
        CommandSourceStack console = new CommandSourceStack(PermissionLevel.OWNERS);
        CommandSourceStack player = new CommandSourceStack(PermissionLevel.ALL);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "fill" -> fill(words);
                    case "summon" -> summon(words);
                    case "tick" -> tick(Integer.parseInt(words[1]));
                    case "player" -> dispatcher.execute(line.trim().substring("player ".length()), player);
                    default -> dispatcher.execute(line, console);
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    private static void fill(String[] words) {
        String[] spec = words[7].split("[\\[\\]=,]");
        Map<String, String> values = new HashMap<>();
        for (int i = 1; i + 1 < spec.length; i += 2) values.put(spec[i], spec[i + 1]);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(spec[0]));
        if (block == null) throw new IllegalArgumentException("Unknown block: " + words[7]);
        BlockState state = new BlockState(block, values);
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(words[i + 1]);
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++)
                    LEVEL.setBlock(new BlockPos(x, y, z), state);
    }

    private static void summon(String[] words) {
        if (!words[1].equals("minecart")) throw new IllegalArgumentException("Unknown entity: " + words[1]);
        AbstractMinecart cart = new AbstractMinecart(LEVEL) {};
        cart.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        cart.setDeltaMovement(Double.parseDouble(words[5]), 0.0, Double.parseDouble(words[6]));
        cart.passengers = words.length > 7 ? Integer.parseInt(words[7]) : 0;
        MINECARTS.add(cart);
    }

    private static void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            for (int n = 0; n < MINECARTS.size(); n++) {
                AbstractMinecart cart = MINECARTS.get(n);
                cart.tick();
                System.out.printf(Locale.ROOT, "tick %d cart %d at %.4f %.4f %.4f passengers %d%n",
                        ticks, n, cart.getX(), cart.getY(), cart.getZ(), cart.passengers);
            }
        }
    }
}
