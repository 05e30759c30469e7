package com.peltetix.minecartspeed;

import static com.peltetix.minecartspeed.MinecartSpeedConfigTest.block;
import static com.peltetix.minecartspeed.MinecartSpeedConfigTest.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class MinecartBoostTest {
    private Level level = new ServerLevel();
    private double cartY = 64.0625;

    /** The plan for a cart moving along x at speed, over a rail at y 64 on a support block at y 63. */
    private MinecartBoost.Plan plan(String config, String support, String rail, boolean powered, double speed)
            throws IOException {
        level.setBlock(new BlockPos(0, 63, 0), new BlockState(block(support), Map.of()));
        level.setBlock(new BlockPos(0, 64, 0), new BlockState(block(rail), Map.of("powered", String.valueOf(powered))));
        AbstractMinecart cart = new AbstractMinecart(level) {};
        cart.setPos(0.5, cartY, 0.5);
        cart.setDeltaMovement(speed, 0.0, 0.0);
        return MinecartBoost.plan(cart, load(config));
    }

    @Test
    void poweredRailOnTriggerBoostsFromTheCartsBlockOrTheOneBelow() throws IOException {
        assertEquals(new MinecartBoost.Plan(0.0, true), plan("{\"boostSpeed\": -20}", "redstone_block", "powered_rail", true, 0.4));
        cartY = 65.0;
        assertEquals(new MinecartBoost.Plan(6.0, true), plan("{}", "redstone_block", "powered_rail", true, 0.4));
    }

    @Test
    void noPlanWithoutTriggerOrWhenDisabled() throws IOException {
        assertNull(plan("{}", "stone", "powered_rail", true, 1.0));
        assertNull(plan("{\"enabled\": false}", "redstone_block", "powered_rail", true, 1.0));
    }

    @Test
    void noPlanOnTheClient() throws IOException {
        level = new Level(true) {};
        assertNull(plan("{}", "redstone_block", "powered_rail", true, 1.0));
    }

    @Test
    void withoutBoostAFastCartIsHeldAndASlowOneLeftAlone() throws IOException {
        assertEquals(new MinecartBoost.Plan(1.0, false), plan("{}", "redstone_block", "rail", false, 1.0));
        assertNull(plan("{}", "redstone_block", "rail", false, 0.1));
        assertEquals(new MinecartBoost.Plan(0.4, false), plan("{}", "redstone_block", "powered_rail", false, 0.4));
        assertEquals(new MinecartBoost.Plan(6.0, true), plan("{\"requirePowered\": false}", "redstone_block", "powered_rail", false, 0.4));
    }

    @Test
    void rampEasesFromVanillaSpeedToTheTarget() {
        assertEquals(6.0, MinecartBoost.rampedTarget(6.0, 0.0, 0.0));
        assertEquals(3.2, MinecartBoost.rampedTarget(6.0, 1.5, 3.0), 1e-9);
        assertEquals(6.0, MinecartBoost.rampedTarget(6.0, 10.0, 3.0));
    }
}
