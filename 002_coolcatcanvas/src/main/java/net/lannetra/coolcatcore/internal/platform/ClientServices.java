package net.lannetra.coolcatcore.internal.platform;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Client calls whose form depends on the mod loader. */
public interface ClientServices {
    /** The implementation for this loader. */
    static ClientServices get() {
        return Vanilla.INSTANCE;
    }

    /**
     * Tessellates {@code state} as the world would at {@code pos}, with its light and culling, into
     * the consumer that {@code buffers} hands out for each render layer the block uses.
     */
    void tesselateWorldBlock(BlockAndTintGetter level, BlockState state, BlockPos pos, PoseStack pose,
                             Function<RenderType, VertexConsumer> buffers, RandomSource random);

    /** Fabric leaves vanilla's block renderer as it is: one chunk layer a block. */
    final class Vanilla implements ClientServices {
        private static final ClientServices INSTANCE = new Vanilla();

        private Vanilla() {
        }

        @Override
        public void tesselateWorldBlock(BlockAndTintGetter level, BlockState state, BlockPos pos, PoseStack pose,
                                        Function<RenderType, VertexConsumer> buffers, RandomSource random) {
            Minecraft.getInstance().getBlockRenderer().renderBatched(state, pos, level, pose,
                    buffers.apply(ItemBlockRenderTypes.getChunkRenderType(state)), true, random);
        }
    }
}
