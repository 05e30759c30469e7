package com.peltetix.minecartspeed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Minecart Speed configuration.
 *
 * <p>Persisted to {@code config/minecart-speed.json}. Edits made with an external
 * editor are picked up on {@code /minecartspeed reload} (no game restart).
 *
 * <p><strong>Multiplayer:</strong> this file is <em>server-authoritative</em>; it is
 * read on the server only.
 */
public final class MinecartSpeedConfig {

    /**
     * Pretty printing keeps the file readable for hand edits between reloads.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Master switch for the boost. */
    public boolean enabled = true;

    /** Target speed in blocks per second when the cart is "boosted". */
    public double boostSpeed = 120.0;

    /** Block IDs (e.g. {@code minecraft:redstone_block}) for the trigger pad under a powered rail. */
    public List<String> triggerBlocks = List.of("minecraft:redstone_block");

    /**
     * If true, the boost only fires while the powered rail is energised. When false,
     * any powered rail sitting on a trigger block boosts (the rail's on/off state is ignored).
     */
    public boolean requirePowered = true;

    public boolean preserveDirection = true;

    /**
     * If true, a boosting minecart ejects its passengers. Off by default.
     */
    public boolean ejectPassengersOnBoost = false;

    /**
     * How many blocks a cart travels while accelerating up to {@link #boostSpeed}.
     * Larger = a gentler launch; {@code 0} applies the full boost instantly.
     */
    public double accelerationBlocks = 3.0;

    /**
     * If true, a cart that leaves the rails is snapped back onto a nearby rail.
     */
    public boolean keepOnRails = true;

    /**
     * Transient, so Gson neither writes nor reads it. It stays empty, matching no block, until
     * rebuildCache runs.
     */
    private transient Set<Identifier> triggerBlockIds = Set.of();

    /** Loads the config file, creating defaults the first time. */
    public static MinecartSpeedConfig loadOrCreate() {
        Path path = configPath();
        MinecartSpeedConfig config;
        try {
            if (Files.exists(path)) {
                String json = Files.readString(path);
                // Gson builds through the no-arg constructor, so keys missing from the file keep
                // their field defaults. An empty file parses to null and falls back to defaults.
                config = GSON.fromJson(json, MinecartSpeedConfig.class);
                if (config == null) config = new MinecartSpeedConfig();
            } else {
                config = new MinecartSpeedConfig();
                // On first run, defaults are written out so there is a file to edit.
                save(config);
            }
        } catch (IOException | JsonParseException e) {
            MinecartSpeed.LOGGER.error("Failed to read minecart-speed config, using defaults", e);
            config = new MinecartSpeedConfig();
        }
        // Every path, including the fallbacks, must rebuild the cache, or isTriggerBlock would
        // match nothing.
        config.rebuildCache();
        return config;
    }

    public static void save(MinecartSpeedConfig config) {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            // A failed write is only logged. The in-memory config is still used.
            Files.writeString(path, GSON.toJson(config));
        } catch (IOException e) {
            MinecartSpeed.LOGGER.error("Failed to write minecart-speed config", e);
        }
    }

    public boolean isTriggerBlock(Block block) {
        // Matching is by registry identifier, so ids in the list must resolve to the block's
        // registered key.
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return triggerBlockIds.contains(id);
    }

    private void rebuildCache() {
        Set<Identifier> ids = new HashSet<>();
        if (triggerBlocks != null) {
            for (String raw : triggerBlocks) {
                // Null and blank entries are skipped silently. Unparsable ones are logged and
                // skipped, so one bad id does not disable the others.
                if (raw == null || raw.isBlank()) continue;
                try {
                    ids.add(Identifier.parse(raw));
                } catch (Exception e) {
                    MinecartSpeed.LOGGER.warn("Invalid block id in trigger_blocks: {}", raw);
                }
            }
        }
        // The copy is immutable, and duplicate ids collapse to one entry.
        triggerBlockIds = Set.copyOf(ids);
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("minecart-speed.json");
    }
}
