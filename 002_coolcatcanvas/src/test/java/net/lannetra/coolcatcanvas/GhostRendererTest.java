/*
 * Tests that ghost blocks are drawn into an off-screen framebuffer, which is cleared first, and
 * then blended onto the main target in a second draw. The tests read the recorded draws
 * (framebuffer, vertices, bound textures, uniforms) and the GL state left afterwards: tint,
 * lighting mode, grouping by colour and render layer, effect shaders and their uniforms. The setup
 * places the camera so the expected vertex positions and matrices can be worked out by hand.
 */
package net.lannetra.coolcatcanvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.List;

import net.lannetra.coolcatcanvas.api.client.vfx.GhostBlocks;
import net.lannetra.coolcatcanvas.internal.client.vfx.GhostRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GhostRendererTest {
    private static final Minecraft MINECRAFT = Minecraft.getInstance();
    private static final BlockState STONE = new Block(RenderShape.MODEL).defaultBlockState();
    private static final List<GhostBlocks.Placed> TWO = List.of(
            new GhostBlocks.Placed(new BlockPos(2, 64, 0), STONE), new GhostBlocks.Placed(new BlockPos(0, 64, 3), STONE));

    /**
     * Every test starts from the same camera at (0, 64, 0) with no rotation and an 854 by 480
     * aspect projection, with no cached models and empty draw and framebuffer records, so counts
     * start at zero.
     */
    @BeforeEach
    void lookNorthFromTheOrigin() {
        MINECRAFT.gameRenderer.getMainCamera().setPosition(new Vec3(0, 64, 0));
        MINECRAFT.gameRenderer.getMainCamera().setRotation(0, 0);
        RenderSystem.setProjectionMatrix(new Matrix4f().setPerspective(1.2f, 854 / 480f, 0.05f, 1000f), VertexSorting.DISTANCE_TO_ORIGIN);
        GhostRenderer.clearModels();
        BufferUploader.draws.clear();
        GlStateManager.clearedFramebuffers.clear();
    }

    /**
     * Only the first 24 vertices count, which are the first block's, since two blocks give 48.
     */
    private static float minX(BufferUploader.Draw draw) {
        return (float) draw.vertices().stream().limit(24).mapToDouble(BufferBuilder.Vertex::x).min().orElseThrow();
    }

    @Test
    void drawCapturesTheBlocksOffScreenAndCompositesThemOnce() {
        GhostRenderer.draw(TWO, 0x80FF8000, GhostBlocks.Show.THROUGH_WALLS, GhostBlocks.Light.BRIGHT);
        assertEquals(2, BufferUploader.draws.size());
        BufferUploader.Draw blocks = BufferUploader.draws.get(0);
        int main = MINECRAFT.getMainRenderTarget().frameBufferId;
        assertNotEquals(main, blocks.framebuffer());
        assertTrue(GlStateManager.clearedFramebuffers.contains(blocks.framebuffer()));
        assertEquals(48, blocks.vertices().size());
        // In THROUGH_WALLS the block at x 2 grows by 1.02 about its centre 2.5, so its lowest x is
        // 2.5 - 0.5 * 1.02 = 1.99.
        assertEquals(1.99f, minX(blocks), 1e-5f);

        BufferUploader.Draw composite = BufferUploader.draws.get(1);
        assertEquals(main, composite.framebuffer());
        assertEquals(4, composite.vertices().size());
        // The composite is a single quad whose third vertex reaches x 854, the width used in the
        // projection's aspect.
        assertEquals(854f, composite.vertices().get(2).x());
        assertEquals(0, composite.textures()[3]);
        assertTrue(composite.textures()[0] > 0 && composite.textures()[1] > 0 && composite.textures()[2] > 0);
        assertArrayEquals(new float[]{0}, composite.uniforms().get("GhostSampler"));
        assertArrayEquals(new float[]{2}, composite.uniforms().get("DepthSampler"));
        // Tint 0x80FF8000 splits into red 0xFF = 1, green 0x80 = 128/255 ≈ 0.502 (inside the 0.002
        // tolerance of 0.5), blue 0 and alpha 0x80 = 128/255.
        assertArrayEquals(new float[]{1, 0.5f, 0, 128 / 255f}, composite.uniforms().get("ColorModulator"), 0.002f);
        assertFalse(composite.depthTest());
        // After compositing, texture units 0 to 2 are unbound, no program is bound, blending is
        // off and depth test and depth writes are on again.
        assertArrayEquals(new int[]{0, 0, 0}, new int[]{GlStateManager.textures[0], GlStateManager.textures[1], GlStateManager.textures[2]});
        assertEquals(0, GlStateManager.program);
        assertFalse(GlStateManager.blend);
        assertTrue(GlStateManager.depthTest && GlStateManager.depthMask);

        GhostRenderer.draw(TWO, 0x00FFFFFF, GhostBlocks.Show.THROUGH_WALLS, GhostBlocks.Light.BRIGHT);
        GhostRenderer.draw(List.of(), -1, GhostBlocks.Show.THROUGH_WALLS, GhostBlocks.Light.BRIGHT);
        // A tint with zero alpha and an empty block list both add no draws, so the count stays at
        // the first call's two.
        assertEquals(2, BufferUploader.draws.size());
    }

    /** Blocks shown through walls grow by 1.02 about their centre, in the other modes they shrink by 0.998. */
    @Test
    void theFaceFlagChoosesVanillasDirectionalLightOverFlatBrightness() {
        // Each call records two draws, the blocks and then the composite, so the second call's
        // block draw is at index 2.
        GhostRenderer.draw(TWO, -1, GhostBlocks.Show.VISIBLE, false);
        GhostRenderer.draw(TWO, -1, GhostBlocks.Show.VISIBLE, true);
        // With flat light all three direction components are 10/√3 ≈ 5.774.
        float flat = 10f / (float) Math.sqrt(3);
        assertArrayEquals(new float[]{flat, flat, flat}, BufferUploader.draws.get(0).uniforms().get("Light0_Direction"), 1e-5f);
        Vector3f light = new Vector3f(0.2f, 1f, -0.7f).normalize();
        assertArrayEquals(new float[]{light.x, light.y, light.z}, BufferUploader.draws.get(2).uniforms().get("Light0_Direction"), 1e-5f);
        // Outside THROUGH_WALLS the block shrinks by 0.998 about 2.5, so its lowest x is 2.5 -
        // 0.499 = 2.001.
        assertEquals(2.001f, minX(BufferUploader.draws.get(2)), 1e-5f);
    }

    @Test
    void solidWorldLitGroupsShareOneCompositeWhileOtherBlocksDrawGroupByGroup() {
        ClientLevel level = new ClientLevel();
        level.setBrightness(LightLayer.BLOCK, new BlockPos(2, 64, 0), 7);
        MINECRAFT.level = level;
        try {
            int[] colours = {0xFFFF0000, 0x8000FF00};
            // Each group takes the colour at its own index: red for the block at (2, 64, 0),
            // half-transparent green for the one at (0, 64, 3).
            GhostRenderer.draw(List.of(TWO.subList(0, 1), TWO.subList(1, 2)), colours, GhostBlocks.Show.VISIBLE, GhostBlocks.Light.WORLD);
            assertEquals(2, BufferUploader.draws.size());
            List<BufferBuilder.Vertex> vertices = BufferUploader.draws.get(0).vertices();
            assertEquals(0xFFFF0000, vertices.get(0).color());
            assertEquals(0x8000FF00, vertices.get(24).color());
            // The packed light puts sky light 15 in bits 20 and up and the block light 7 set above
            // in bits 4 and up.
            assertEquals(15 << 20 | 7 << 4, vertices.get(0).light());
            // Both groups' colours are written into their vertices, so the one composite gets a
            // neutral white modulator.
            assertArrayEquals(new float[]{1, 1, 1, 1}, BufferUploader.draws.get(1).uniforms().get("ColorModulator"));

            Block glass = new Block(RenderShape.MODEL);
            ItemBlockRenderTypes.TYPE_BY_BLOCK.put(glass, RenderType.cutout());
            BufferUploader.draws.clear();
            GhostRenderer.draw(List.of(TWO.subList(0, 1), List.of(new GhostBlocks.Placed(new BlockPos(0, 64, 3), glass.defaultBlockState()))),
                    colours, GhostBlocks.Show.VISIBLE, GhostBlocks.Light.WORLD);
            // With the second block in the cutout layer the two groups are drawn separately, each
            // with its own block draw and composite, giving four draws.
            assertEquals(4, BufferUploader.draws.size());
            // The last composite carries the second group's colour 0x8000FF00: green 1 and alpha
            // 128/255.
            assertArrayEquals(new float[]{0, 1, 0, 128 / 255f}, BufferUploader.draws.get(3).uniforms().get("ColorModulator"), 1e-6f);
        } finally {
            MINECRAFT.level = null;
        }
    }

    @Test
    void drawEffectHandsTheShaderTheCameraAndItsParamsAndAMissingShaderIsTriedOnce() {
        ResourceLocation pulse = new ResourceLocation("coolcatcanvas_test", "effect/pulse");
        GhostRenderer.drawEffect(TWO, GhostBlocks.Show.OVER_BLOCK, GhostBlocks.Light.BRIGHT, pulse, null, new float[]{1, 2, 3, 4, 5});
        BufferUploader.Draw composite = BufferUploader.draws.get(1);
        // The first three components are the camera position set in the setup.
        assertArrayEquals(new float[]{0, 64, 0, 0.997f}, composite.uniforms().get("GhostCamera"));
        assertArrayEquals(new float[]{1, 2, 3, 4}, composite.uniforms().get("GhostParams0"));
        // Five parameters fill vec4 uniforms in order: 1 to 4 in GhostParams0, 5 in GhostParams1,
        // with the rest padded with zeros.
        assertArrayEquals(new float[]{5, 0, 0, 0}, composite.uniforms().get("GhostParams1"));
        assertArrayEquals(new float[]{0, 0, 0, 0}, composite.uniforms().get("GhostParams3"));
        // Unit 3 holds the same texture as unit 0 and is read through EffectSampler.
        assertEquals(composite.textures()[0], composite.textures()[3]);
        assertArrayEquals(new float[]{3}, composite.uniforms().get("EffectSampler"));
        // The camera at rotation 0 gives this view-projection, so the inverse the shader receives
        // must multiply it to the identity within 1e-4.
        Matrix4f viewProjection = new Matrix4f(RenderSystem.getProjectionMatrix()).rotateY((float) Math.PI);
        Matrix4f product = new Matrix4f().set(composite.uniforms().get("GhostInverseViewProjection")).mul(viewProjection);
        assertTrue(product.equals(new Matrix4f(), 1e-4f), product.toString());
        assertEquals(0, GlStateManager.textures[3]);

        ResourceLocation missing = new ResourceLocation("coolcatcanvas_test", "effect/missing");
        int shaders = GlStateManager.shaders.size();
        GhostRenderer.drawEffect(TWO, GhostBlocks.Show.VISIBLE, GhostBlocks.Light.BRIGHT, missing, null, new float[0]);
        GhostRenderer.drawEffect(TWO, GhostBlocks.Show.VISIBLE, GhostBlocks.Light.BRIGHT, missing, null, new float[0]);
        // Two calls with the same missing effect create only one more shader, and neither adds a
        // draw beyond the pulse effect's two.
        assertEquals(shaders + 1, GlStateManager.shaders.size());
        assertEquals(2, BufferUploader.draws.size());
        GhostRenderer.close();
        GhostRenderer.drawEffect(TWO, GhostBlocks.Show.VISIBLE, GhostBlocks.Light.BRIGHT, missing, null, new float[0]);
        // After close, the missing effect is tried again and one more shader is created.
        assertEquals(shaders + 2, GlStateManager.shaders.size());
    }
}
