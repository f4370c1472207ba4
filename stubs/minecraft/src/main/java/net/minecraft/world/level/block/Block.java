// Stand-in for Minecraft 1.20.1's Block: a plain block with one default state and a render shape (MODEL unless given).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final RenderShape renderShape;
    private final BlockState defaultBlockState = new BlockState(this);

    public Block() { this(RenderShape.MODEL); }

    public Block(RenderShape renderShape) { this.renderShape = renderShape; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public RenderShape getRenderShape(BlockState state) { return renderShape; }
}
