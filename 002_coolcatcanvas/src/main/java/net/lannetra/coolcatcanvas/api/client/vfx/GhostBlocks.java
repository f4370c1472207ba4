package net.lannetra.coolcatcanvas.api.client.vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The vocabulary of ghost blocks: translucent previews of blocks drawn over the world. */
public final class GhostBlocks {
    private GhostBlocks() {
    }

    /** A block state shown at a position. */
    public record Placed(BlockPos pos, BlockState state) {
    }

    /**
     * Which ghost pixels survive the world in front of them. The ordinal is the shader's
     * {@code GHOST_MODE}.
     */
    public enum Show {
        /** Every pixel, through walls; the ghost is drawn slightly larger than the block. */
        THROUGH_WALLS,
        /** Only where nothing of the world is in front. */
        VISIBLE,
        /** Only where the world hides the ghost. */
        HIDDEN,
        /** Over the real block at its place, pulled slightly toward the camera. */
        OVER_BLOCK
    }

    /** How the ghosts are lit. */
    public enum Light {
        /** Flat and full bright. */
        BRIGHT,
        /** Vanilla's directional light, full bright. */
        SHADED,
        /** Vanilla's directional light and the world's light at each block. */
        WORLD
    }
}
