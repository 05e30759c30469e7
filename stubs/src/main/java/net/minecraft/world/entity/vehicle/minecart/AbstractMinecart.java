// Stand-in for Minecraft's AbstractMinecart: straight, flat track only, with no curves, slopes, friction or
// powered-rail acceleration; passengers are a count.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractMinecart {
    private final Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    /** Set when the motion changed and clients must be told. */
    public boolean hurtMarked;
    public int passengers;

    protected AbstractMinecart(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public boolean isVehicle() { return passengers > 0; }
    public void ejectPassengers() { passengers = 0; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** Has one return only, so that hooks at its tail run on every tick. */
    public void tick() {
        Vec3 m = deltaMovement;
        if (!isOnRails()) {
            setPos(x + m.x, y + m.y, z + m.z);
            setDeltaMovement(m.x, m.y - 0.04, m.z);
        } else if (level instanceof ServerLevel server) {
            moveAlongTrack(server);
        }
    }

    public boolean isOnRails() {
        return railPos() != null;
    }

    /** Vanilla's 8 blocks per second. */
    protected double getMaxSpeed(ServerLevel level) {
        return 0.4;
    }

    /** Moves the cart by its horizontal motion, held to the maximum speed, at the height of the rail. */
    protected void moveAlongTrack(ServerLevel level) {
        Vec3 m = deltaMovement;
        double speed = Math.hypot(m.x, m.z);
        double max = getMaxSpeed(level);
        double scale = speed > max ? max / speed : 1.0;
        setDeltaMovement(m.x * scale, m.y, m.z * scale);
        setPos(x + m.x * scale, railPos().getY() + 0.0625, z + m.z * scale);
    }

    private BlockPos railPos() {
        BlockPos at = BlockPos.containing(x, y, z);
        if (level.getBlockState(at).getBlock() instanceof BaseRailBlock) return at;
        return level.getBlockState(at.below()).getBlock() instanceof BaseRailBlock ? at.below() : null;
    }
}
