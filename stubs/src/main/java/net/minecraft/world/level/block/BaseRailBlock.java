// Stand-in for Minecraft's BaseRailBlock, also serving as the plain rail.
package net.minecraft.world.level.block;

public class BaseRailBlock extends Block {
}
