// Stand-in for Minecraft's PoweredRailBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike Minecraft, nothing here sets POWERED from redstone.
 */
public class PoweredRailBlock extends BaseRailBlock {
    public static final BooleanProperty POWERED = new BooleanProperty("powered");
}
