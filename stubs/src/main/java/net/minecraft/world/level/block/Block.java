// Stand-in for Minecraft 1.21.1's Block: one state each, solid or not, fluid or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    Block(boolean solid, boolean fluid) {
        this.defaultState = new BlockState(this, solid, fluid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
