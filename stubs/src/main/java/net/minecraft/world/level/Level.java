// Stand-in for Minecraft's Level: block states by position, air where nothing was set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unset positions give air here at any height; Minecraft gives void air beyond build height.
 */
public abstract class Level {
    private static final BlockState AIR = new BlockState(BuiltInRegistries.BLOCK.getValue(Identifier.parse("air")), Map.of());

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final boolean clientSide;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }
}
