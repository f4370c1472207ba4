/*
 * Tests SceneViewportWidget as it would run in a screen: the scene is drawn into the viewport's
 * own framebuffer, a background is filled, and the result is blitted through the widget's own
 * shader program. The tests also check that a tall viewport keeps the scene inside clip space,
 * that a program which fails to load falls back to vanilla's until the shaders are closed, and
 * that drags and scrolls turn and zoom the camera. All tests share one client, one GuiGraphics and
 * one single-block scene. BufferUploader.draws records every draw, so it is cleared before each
 * measured render to keep the indices pointing at that render.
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

import java.util.List;
import java.util.Optional;

import net.lannetra.coolcatcanvas.api.client.gui.widget.SceneViewportWidget;
import net.lannetra.coolcatcanvas.api.client.render.RenderUtils;
import net.lannetra.coolcatcanvas.api.client.viewport.SceneViewport;
import net.lannetra.coolcatcanvas.api.client.vfx.GhostBlocks;
import net.lannetra.coolcatcanvas.internal.client.viewport.SceneViewportManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class SceneViewportWidgetTest {
    private static final Minecraft MINECRAFT = Minecraft.getInstance();
    private static final GuiGraphics GRAPHICS = new GuiGraphics(MINECRAFT, new MultiBufferSource.BufferSource());
    /**
     * A single model-shaped block at the origin, so the widget has something to draw in its scene
     * pass.
     */
    private static final List<GhostBlocks.Placed> SCENE = List.of(
            new GhostBlocks.Placed(BlockPos.ZERO, new Block(RenderShape.MODEL).defaultBlockState()));

    /**
     * Places a 100x50 widget at (10, 20) over a 64x32 render target; both are 2:1, so the texture
     * maps onto the widget without distortion.
     */
    private static SceneViewportWidget widget(List<GhostBlocks.Placed> scene) {
        return new SceneViewportWidget(10, 20, 100, 50, new SceneViewport(64, 32, scene)).background(0xFF202020);
    }

    @Test
    void drawsTheRenderedSceneAsOneFlippedQuadThroughItsOwnProgram() {
        SceneViewportWidget widget = widget(SCENE);
        BufferUploader.draws.clear();
        widget.render(GRAPHICS, 0, 0, 0);
        List<BufferUploader.Draw> draws = BufferUploader.draws;
        // One render makes three draws in order: the scene into the viewport framebuffer, the
        // background fill, then the blit onto the screen.
        assertEquals(3, draws.size());
        // The scene pass goes to a framebuffer other than the main one, which is what makes it
        // offscreen.
        assertNotEquals(MINECRAFT.getMainRenderTarget().frameBufferId, draws.get(0).framebuffer());
        // 24 vertices fits one cube with six faces of four vertices each.
        assertEquals(24, draws.get(0).vertices().size());
        assertEquals(0xFF202020, draws.get(1).vertices().get(0).color());

        BufferUploader.Draw blit = draws.get(2);
        assertEquals(SceneViewportManager.textureId(widget.viewport()), blit.textures()[0]);
        assertNotEquals(GameRenderer.getPositionTexShader().getId(), blit.program());
        assertArrayEquals(new float[]{0}, blit.uniforms().get("Sampler0"));
        // The screen rectangle is 10..110 by 20..70 (position plus size), and v runs from 1 to 0,
        // so the framebuffer image is flipped upright, because OpenGL textures start at the bottom
        // row.
        assertArrayEquals(new float[]{10, 20, 110, 70, 0, 1, 1, 0}, WidgetSpritesTest.rect(blit));
        assertTrue(blit.blend());
        // Colour and alpha both blend as ONE, ONE_MINUS_SRC_ALPHA, the blend used for
        // premultiplied-alpha images.
        assertArrayEquals(new int[]{GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA}, blit.blendFunc());
        // After the render, blending, the blend function, the program and texture unit 0 are all
        // back at their defaults, so the next GUI draw is unaffected.
        assertFalse(GlStateManager.blend);
        assertArrayEquals(new int[]{GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO}, GlStateManager.blendFunc);
        assertEquals(0, GlStateManager.program);
        assertEquals(0, GlStateManager.textures[0]);
        assertTrue(new Vector3f(-0.2225f, 0.1715f, 0.9597f).equals(RenderSystem.shaderLightDirections[0], 1e-3f));

        BufferUploader.draws.clear();
        // With tint 0x80FF0000, the alpha byte 0x80 gives 128/255 and red gives 1. The tint
        // reaches the blit only through its ColorModulator uniform, while the scene pass keeps a
        // white shader colour.
        RenderUtils.withTint(0x80FF0000, () -> widget.render(GRAPHICS, 0, 0, 0));
        assertArrayEquals(new float[]{1, 1, 1, 1}, BufferUploader.draws.get(0).shaderColor());
        assertArrayEquals(new float[]{1, 0, 0, 128 / 255f}, BufferUploader.draws.get(2).uniforms().get("ColorModulator"), 1e-6f);

        BufferUploader.draws.clear();
        // An empty scene records only a single draw instead of three.
        widget(List.of()).render(GRAPHICS, 0, 0, 0);
        assertEquals(1, BufferUploader.draws.size());
    }

    @Test
    void aTallViewportStillShowsTheWholeScene() {
        BufferUploader.draws.clear();
        // A 32x64 target is taller than it is wide; every scene vertex, put through the ProjMat
        // uniform, must land inside clip space (|x| and |y| no larger than w).
        new SceneViewport(32, 64, SCENE).use();
        BufferUploader.Draw scene = BufferUploader.draws.get(0);
        // JOML reads the uniform's 16 floats in column-major order.
        Matrix4f projection = new Matrix4f().set(scene.uniforms().get("ProjMat"));
        for (BufferBuilder.Vertex vertex : scene.vertices()) {
            Vector4f clip = projection.transform(new Vector4f(vertex.x(), vertex.y(), vertex.z(), 1));
            assertTrue(Math.abs(clip.x) <= clip.w && Math.abs(clip.y) <= clip.w);
        }
    }

    @Test
    void aBlitProgramThatFailsFallsBackToVanillaUntilTheShadersAreClosed() {
        ResourceManager resources = MINECRAFT.resourceManager;
        int vanilla = GameRenderer.getPositionTexShader().getId();
        try {
            // Returning nothing for every coolcatcanvas resource makes the widget's own program
            // fail to load, while vanilla resources still resolve.
            MINECRAFT.resourceManager = id -> id.getNamespace().equals("coolcatcanvas") ? Optional.empty() : resources.getResource(id);
            // Closing the shaders first makes the next render try to load the program again.
            SceneViewportWidget.closeShaders();
            SceneViewportWidget widget = widget(SCENE);
            BufferUploader.draws.clear();
            widget.render(GRAPHICS, 0, 0, 0);
            int shaders = GlStateManager.shaders.size();
            widget.render(GRAPHICS, 0, 0, 0);
            // The second render creates no new shader, so the failure is remembered rather than
            // retried each frame.
            assertEquals(shaders, GlStateManager.shaders.size());
            assertEquals(vanilla, BufferUploader.draws.get(2).program());
            // In the fallback, the viewport texture is bound as the shader texture for vanilla's
            // position-tex program.
            assertEquals(SceneViewportManager.textureId(widget.viewport()), BufferUploader.draws.get(2).shaderTexture());

            MINECRAFT.resourceManager = resources;
            widget.render(GRAPHICS, 0, 0, 0);
            // Restoring the resources alone does not bring the program back; the remembered
            // failure holds.
            assertEquals(shaders, GlStateManager.shaders.size());
            SceneViewportWidget.closeShaders();
            BufferUploader.draws.clear();
            widget.render(GRAPHICS, 0, 0, 0);
            // Only after closeShaders does the next render load and use the widget's own program
            // again.
            assertNotEquals(vanilla, BufferUploader.draws.get(2).program());
        } finally {
            // Restores the real resource manager even if an assertion failed, so later tests load
            // shaders normally.
            MINECRAFT.resourceManager = resources;
        }
    }

    @Test
    void draggingTurnsAndScrollingOverTheWidgetZooms() {
        SceneViewportWidget widget = widget(SCENE);
        // A drag of 10 pixels right and 5 up turns yaw by 12 and pitch by -6, which is 1.2 degrees
        // per pixel.
        widget.mouseDragged(50, 40, 0, 10, -5);
        assertEquals(12f, widget.viewport().yaw(), 1e-6f);
        assertEquals(-6f, widget.viewport().pitch(), 1e-6f);
        // The point (0, 0) is outside the 10..110 by 20..70 rectangle, so the scroll is refused
        // and zoom stays at 1.
        assertFalse(widget.mouseScrolled(0, 0, 1));
        assertEquals(1f, widget.viewport().zoom());
        assertTrue(widget.mouseScrolled(50, 40, 1));
        // One notch in raises the zoom by a factor of 1.15; a zero scroll leaves it there.
        assertEquals(1.15f, widget.viewport().zoom(), 1e-6f);
        widget.mouseScrolled(50, 40, 0);
        assertEquals(1.15f, widget.viewport().zoom(), 1e-6f);
        assertTrue(widget.mouseScrolled(50, 40, -1));
        // One notch out brings the zoom back to 1, so the in and out steps undo each other.
        assertEquals(1f, widget.viewport().zoom(), 1e-6f);
    }
}
