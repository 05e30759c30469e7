// Stand-in for Minecraft's BuiltInRegistries: the blocks that the stand-in server knows.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PoweredRailBlock;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        BLOCK.register("air", new Block());
        BLOCK.register("stone", new Block());
        BLOCK.register("rail", new BaseRailBlock());
        BLOCK.register("powered_rail", new PoweredRailBlock());
        BLOCK.register("redstone_block", new Block());
    }
}
