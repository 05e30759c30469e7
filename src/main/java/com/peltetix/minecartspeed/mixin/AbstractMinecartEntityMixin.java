package com.peltetix.minecartspeed.mixin;

import com.peltetix.minecartspeed.MinecartBoost;
import com.peltetix.minecartspeed.MinecartSpeed;
import com.peltetix.minecartspeed.MinecartSpeedConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides per-tick minecart speed via {@link AbstractMinecart#tick()}.
 *
 * <p>At the start of a tick the cart's horizontal motion is set to a first step of at
 * most 0.4 blocks; at the end of the tick the rest of the target distance is covered
 * by extra {@code moveAlongTrack} calls. {@code getMaxSpeed} is raised to the
 * configured boost speed.
 */
@Mixin(AbstractMinecart.class)
public abstract class AbstractMinecartEntityMixin {

    /**
     * Boost movement owed to this cart beyond the first step applied before vanilla's tick.
     * Spent at the end of the tick in steps of at most 0.4 blocks.
     */
    @Unique
    private double minecartSpeed$remainingDistance = 0.0;

    /** Distance this cart has boosted on the current trigger run; drives the acceleration ramp. */
    @Unique
    private double minecartSpeed$boostDistance = 0.0;

    /** Last known rail under the cart. */
    @Unique
    private BlockPos minecartSpeed$lastRailPos = null;

    /** Last non-zero horizontal heading. */
    @Unique
    private Vec3 minecartSpeed$lastDirection = Vec3.ZERO;

    /** Upper bound on extra movement steps per tick. */
    @Unique
    private static final int MAX_STEPS_PER_TICK = 200;

    /** Vanilla's rail movement, run once for each extra step of movement. */
    @Shadow protected abstract void moveAlongTrack(ServerLevel level);

    /** Whether vanilla considers the cart to be on rails. */
    @Shadow public abstract boolean isOnRails();

    /**
     * Runs before vanilla's tick. It sets the first movement step and banks the rest of this
     * tick's target distance for the tail hook.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void minecartSpeed$preTick(CallbackInfo ci) {
        // Cleared first, so any early return leaves nothing for the tail hook to spend.
        minecartSpeed$remainingDistance = 0.0;
        AbstractMinecart self = (AbstractMinecart) (Object) this;
        MinecartSpeedConfig config = MinecartSpeed.config();
        if (config == null || !config.enabled) return;

        Level level = self.level();
        if (level.isClientSide()) return;

        BlockPos railPos = minecartSpeed$findRailPos(level, self);
        if (railPos != null) {
            minecartSpeed$lastRailPos = railPos;
            Vec3 m = self.getDeltaMovement();
            // The squared speed must exceed 1e-8 (about 1e-4 blocks per tick), so a stopping cart
            // keeps its last real heading for snap-back.
            if (m.x * m.x + m.z * m.z > 1.0e-8D) minecartSpeed$lastDirection = m;
        }

        MinecartBoost.Plan plan = MinecartBoost.plan(self, config);
        if (plan == null) {
            // No trigger: the next boost starts its acceleration ramp from zero.
            minecartSpeed$boostDistance = 0.0;
            return;
        }

        Vec3 motion = self.getDeltaMovement();
        double horizontal = Math.hypot(motion.x, motion.z);
        // A zero vector has no direction to scale, so a stationary cart is never launched.
        if (horizontal < 1.0E-6D) return;

        // Ease the boost in; a non-boosting booster must never slow a faster cart, so it is held at its entry speed.
        double targetPerTick;
        if (plan.boost()) {
            double rampBlocks = Math.max(0.0, config.accelerationBlocks);
            double ramped = MinecartBoost.rampedTarget(plan.maxSpeedBlocksPerTick(), minecartSpeed$boostDistance, rampBlocks);
            // The ramp can only raise speed. A cart already faster than the ramp value keeps its
            // speed.
            targetPerTick = Math.max(ramped, horizontal);
            // The ramp advances by planned distance, not measured distance. With max 6.0 and a
            // 3-block ramp, targets go 0.4, about 1.15, about 3.29, then 6.0.
            minecartSpeed$boostDistance += targetPerTick;
        } else {
            targetPerTick = plan.maxSpeedBlocksPerTick();
            minecartSpeed$boostDistance = 0.0;
        }

        // Apply the first step now. The rest is banked in remainingDistance.
        double firstStep = Math.min(targetPerTick, MinecartBoost.VANILLA_MAX_SPEED);
        double scale = firstStep / horizontal;
        // Vertical motion is left untouched, so slopes and gravity still apply.
        self.setDeltaMovement(motion.x * scale, motion.y, motion.z * scale);
        // Have the new motion sent to clients.
        self.hurtMarked = true;
        if (plan.boost() && config.ejectPassengersOnBoost && self.isVehicle()) {
            self.ejectPassengers();
        }
        minecartSpeed$remainingDistance = Math.max(0.0, targetPerTick - firstStep);
    }

    /**
     * Spends the remaining boost distance in extra {@code moveAlongTrack} steps, then,
     * if {@code keepOnRails} is set, puts a cart that has left the rails back onto a
     * nearby rail.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void minecartSpeed$postTick(CallbackInfo ci) {
        double remaining = minecartSpeed$remainingDistance;
        minecartSpeed$remainingDistance = 0.0;
        AbstractMinecart self = (AbstractMinecart) (Object) this;
        if (!(self.level() instanceof ServerLevel server)) return;
        MinecartSpeedConfig config = MinecartSpeed.config();
        if (config == null || !config.enabled) return;

        int safety = 0;
        // The loop stops when the distance is spent, the cart leaves the rails, or after 200
        // steps. That caps extra travel at 200 * 0.4 = 80 blocks per tick.
        while (remaining > 0.0 && self.isOnRails() && safety++ < MAX_STEPS_PER_TICK) {
            // Re-planning each step ends the boost as soon as the cart is no longer over a trigger
            // pad.
            if (MinecartBoost.plan(self, config) == null) break; // cart left the booster line
            Vec3 m = self.getDeltaMovement();
            double h = Math.hypot(m.x, m.z);
            if (h < 1.0E-6D) break;
            // Steps of at most 0.4 let each moveAlongTrack follow curves and slopes like a normal
            // tick.
            double step = Math.min(remaining, MinecartBoost.VANILLA_MAX_SPEED);
            double scale = step / h;
            self.setDeltaMovement(m.x * scale, m.y, m.z * scale);
            moveAlongTrack(server);
            remaining -= step;
        }

        if (!config.keepOnRails) return;

        if (self.isOnRails()) {
            // Still on the rails: remember the rail position for a later snap-back.
            BlockPos railPos = minecartSpeed$findRailPos(server, self);
            if (railPos != null) minecartSpeed$lastRailPos = railPos;
            return;
        }

        if (minecartSpeed$lastRailPos == null) return;

        BlockPos snap = minecartSpeed$findNearbyRail(server, minecartSpeed$lastRailPos, minecartSpeed$lastDirection);
        if (snap != null) {
            // Centres the cart on the rail block, 1/16 above its floor, and drops vertical motion
            // so it does not keep falling.
            self.setPos(snap.getX() + 0.5, snap.getY() + 0.0625, snap.getZ() + 0.5);
            Vec3 m = self.getDeltaMovement();
            self.setDeltaMovement(m.x, 0.0, m.z);
            self.setOnGround(true);
            self.hurtMarked = true;
            minecartSpeed$lastRailPos = snap;
        } else {
            // No rail nearby: stop tracking.
            minecartSpeed$lastRailPos = null;
        }
    }

    /** Raises the maximum speed to the boost's per-tick distance whenever the mod is enabled. */
    @Inject(
        method = "getMaxSpeed(Lnet/minecraft/server/level/ServerLevel;)D",
        at = @At("RETURN"),
        cancellable = true,
        require = 0
    )
    private void minecartSpeed$maxSpeed(ServerLevel level, CallbackInfoReturnable<Double> cir) {
        // With require = 0 this hook may not apply, and then vanilla's limit stands. It only ever
        // raises the returned value, never lowers it.
        MinecartSpeedConfig config = MinecartSpeed.config();
        if (config == null || !config.enabled) return;
        // Same conversion as MinecartBoost.plan: 120 blocks per second is 6.0 per tick.
        double perTick = Math.max(0.0, config.boostSpeed) / 20.0;
        if (perTick > cir.getReturnValueD()) cir.setReturnValue(perTick);
    }

    @Unique
    private static BlockPos minecartSpeed$findRailPos(Level level, AbstractMinecart cart) {
        // Same two-level lookup as MinecartBoost.plan: the cart's block, then the one below.
        BlockPos at = BlockPos.containing(cart.getX(), cart.getY(), cart.getZ());
        if (level.getBlockState(at).getBlock() instanceof BaseRailBlock) return at;
        BlockPos below = at.below();
        if (level.getBlockState(below).getBlock() instanceof BaseRailBlock) return below;
        return null;
    }

    /** Finds a rail at the last rail block, one step ahead along the last heading, or above or below it. */
    @Unique
    private static BlockPos minecartSpeed$findNearbyRail(Level level, BlockPos lastRailPos, Vec3 direction) {
        // The cart may only have lifted off a rail that is still there.
        if (level.getBlockState(lastRailPos).getBlock() instanceof BaseRailBlock) return lastRailPos;
        // A dead zone of 0.05 ignores tiny sideways drift. A diagonal heading such as (0.3, -0.3)
        // gives a diagonal offset of (+1, -1).
        int dx = direction.x > 0.05D ? 1 : direction.x < -0.05D ? -1 : 0;
        int dz = direction.z > 0.05D ? 1 : direction.z < -0.05D ? -1 : 0;
        // The first match wins: ahead on the same level, ahead one up, ahead one down, then
        // straight above and below.
        BlockPos[] candidates = (dx != 0 || dz != 0)
            ? new BlockPos[] {
                lastRailPos.offset(dx, 0, dz),
                lastRailPos.offset(dx, 1, dz),
                lastRailPos.offset(dx, -1, dz),
                lastRailPos.above(),
                lastRailPos.below()
            }
            : new BlockPos[] { lastRailPos.above(), lastRailPos.below() };
        for (BlockPos pos : candidates) {
            if (level.getBlockState(pos).getBlock() instanceof BaseRailBlock) return pos;
        }
        return null;
    }
}
