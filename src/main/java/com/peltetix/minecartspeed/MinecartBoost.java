package com.peltetix.minecartspeed;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure boost logic: given a minecart and the current config, decides whether a
 * boost is warranted and at what per-tick speed. Kept free of entity mutation
 * so the mixin can apply the plan however it needs to.
 */
public final class MinecartBoost {

    /** Per-tick speed the acceleration ramp starts from. */
    public static final double VANILLA_MAX_SPEED = 0.4;

    private MinecartBoost() {}

    /**
     * The boost decision for one tick.
     *
     * @param maxSpeedBlocksPerTick target per-step speed, in blocks per tick
     * @param boost                 true when the config's preconditions are met
     */
    public record Plan(double maxSpeedBlocksPerTick, boolean boost) {}

    /**
     * Builds the boost {@link Plan} for {@code cart}, or {@code null} when boosting is
     * disabled, there is no rail, the support block is not a configured trigger, or
     * the cart is neither boosted nor faster than {@link #VANILLA_MAX_SPEED}.
     */
    public static Plan plan(AbstractMinecart cart, MinecartSpeedConfig config) {
        if (config == null || !config.enabled) return null;

        Level level = cart.level();
        // Boosts are decided only on the server, so client worlds never get a plan.
        if (level.isClientSide()) return null;

        // The entity's position sits in the rail block (or one above its support).
        BlockPos pos = BlockPos.containing(cart.getX(), cart.getY(), cart.getZ());
        BlockState state = level.getBlockState(pos);
        // The rail is looked for in the cart's own block first, then one block down.
        if (!(state.getBlock() instanceof BaseRailBlock)) {
            pos = pos.below();
            state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BaseRailBlock)) return null;
        }

        // The trigger pad must sit directly under the rail block that was found, not under the
        // cart's position.
        BlockState below = level.getBlockState(pos.below());
        if (!config.isTriggerBlock(below.getBlock())) return null;

        // Only powered rails boost; their power state matters only when requirePowered is set.
        boolean isPoweredRail = state.getBlock() instanceof PoweredRailBlock;
        boolean powered = isPoweredRail && state.getValue(PoweredRailBlock.POWERED);
        boolean wantsBoost = isPoweredRail && (powered || !config.requirePowered);

        // Config speed is blocks per second, at 20 ticks per second: the default 120 gives 6.0
        // blocks per tick. A negative value becomes 0.
        double targetPerTick = Math.max(0.0, config.boostSpeed) / 20.0;
        double currentPerTick = Math.hypot(cart.getDeltaMovement().x, cart.getDeltaMovement().z);
        if (wantsBoost) return new Plan(targetPerTick, true);
        // A cart at or above 0.4 is kept at its current speed so a non-boosting pad never slows
        // it.
        if (currentPerTick < VANILLA_MAX_SPEED) return null; // nothing to do: a cart idling at a trigger without boost
        // Not boosting: keep a fast cart at its current speed.
        return new Plan(currentPerTick, false);
    }

    /**
     * The acceleration ramp: the speed a boosting cart should be travelling at,
     * having moved {@code accumulatedDistance} blocks since it started boosting.
     * Eases from {@link #VANILLA_MAX_SPEED} to {@code maxBoostPerTick} over
     * {@code rampDistanceBlocks} blocks; a non-positive {@code rampDistanceBlocks}
     * disables easing.
     */
    public static double rampedTarget(double maxBoostPerTick, double accumulatedDistance, double rampDistanceBlocks) {
        // A zero or negative ramp returns the full target at once.
        if (rampDistanceBlocks <= 0.0) return maxBoostPerTick;
        // t is clamped to 0..1: with max 6.0, ramp 3 and distance 1.5, t is 0.5, giving 0.4 + 5.6
        // * 0.5 = 3.2.
        double t = Math.min(1.0, Math.max(0.0, accumulatedDistance) / rampDistanceBlocks);
        return VANILLA_MAX_SPEED + (maxBoostPerTick - VANILLA_MAX_SPEED) * t;
    }
}
