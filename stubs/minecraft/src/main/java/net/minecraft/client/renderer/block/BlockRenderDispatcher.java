// Stand-in for Minecraft 1.20.1's BlockRenderDispatcher: every MODEL block is the white unit cube, 24 vertices with uv 0..1.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class BlockRenderDispatcher {
    /** Per face (down, up, north, south, west, east): the normal, then four corners counter-clockwise from outside as bits x=4, y=2, z=1. */
    private static final int[][] FACES = {
            {0, -1, 0, 1, 0, 4, 5}, {0, 1, 0, 2, 3, 7, 6}, {0, 0, -1, 6, 4, 0, 2},
            {0, 0, 1, 3, 1, 5, 7}, {-1, 0, 0, 2, 0, 1, 3}, {1, 0, 0, 7, 5, 4, 6}};
    private static final float[][] UVS = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (state.getRenderShape() == RenderShape.MODEL) {
            cube(pose.last(), buffers.getBuffer(ItemBlockRenderTypes.getChunkRenderType(state)), light, overlay);
        }
    }

    /** The world tessellation: the cube lit by the level's light at pos; sides are never culled here. */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose, VertexConsumer consumer,
                              boolean checkSides, RandomSource random) {
        cube(pose.last(), consumer, LevelRenderer.getLightColor(level, pos), OverlayTexture.NO_OVERLAY);
    }

    /** Emits through the 14-argument vertex(), as vanilla's bulk quad path does. */
    private static void cube(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
        for (int[] face : FACES) {
            Vector3f normal = pose.normal().transform(new Vector3f(face[0], face[1], face[2]));
            for (int corner = 0; corner < 4; corner++) {
                int bits = face[3 + corner];
                Vector4f position = pose.pose().transform(new Vector4f(bits >> 2 & 1, bits >> 1 & 1, bits & 1, 1));
                consumer.vertex(position.x, position.y, position.z, 1, 1, 1, 1, UVS[corner][0], UVS[corner][1], overlay, light,
                        normal.x, normal.y, normal.z);
            }
        }
    }
}
