// Stand-in for Minecraft 1.20.1's BlockState: a state of a block, asking the block for its render shape.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public RenderShape getRenderShape() { return block.getRenderShape(this); }
}
