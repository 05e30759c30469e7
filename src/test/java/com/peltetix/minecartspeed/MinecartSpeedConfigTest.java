package com.peltetix.minecartspeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class MinecartSpeedConfigTest {

    /** Writes the config file and loads it, as a start or a reload does. */
    static MinecartSpeedConfig load(String json) throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("minecart-speed.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return MinecartSpeedConfig.loadOrCreate();
    }

    static Block block(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
    }

    @Test
    void missingKeysAndEmptyOrMalformedFileKeepTheDefaults() throws IOException {
        MinecartSpeedConfig partial = load("{\"boostSpeed\": 60.0}");
        assertEquals(60.0, partial.boostSpeed);
        assertEquals(3.0, partial.accelerationBlocks);
        assertTrue(partial.enabled && partial.requirePowered && partial.keepOnRails && !partial.ejectPassengersOnBoost);
        assertTrue(partial.isTriggerBlock(block("redstone_block")));

        MinecartSpeedConfig empty = load("");
        assertEquals(120.0, empty.boostSpeed);
        assertEquals(List.of("minecraft:redstone_block"), empty.triggerBlocks);
        assertTrue(empty.isTriggerBlock(block("redstone_block")));
        assertEquals(120.0, load("{\"boostSpeed\": 60.0,").boostSpeed);
    }

    @Test
    void badAndBlankTriggerIdsAreSkippedWhileTheOthersMatch() throws IOException {
        MinecartSpeedConfig config = load("{\"triggerBlocks\": [\"minecraft:stone\", \"Not An Id!\", \"\", null]}");
        assertTrue(config.isTriggerBlock(block("stone")));
        assertFalse(config.isTriggerBlock(block("redstone_block")));
    }
}
