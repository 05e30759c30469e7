// Stand-in for Minecraft's BlockState: a block with its property values, as written in [name=value].
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class BlockState {
    private final Block block;
    private final Map<String, String> values;

    public BlockState(Block block, Map<String, String> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public Boolean getValue(BooleanProperty property) {
        return Boolean.parseBoolean(values.get(property.name()));
    }
}
