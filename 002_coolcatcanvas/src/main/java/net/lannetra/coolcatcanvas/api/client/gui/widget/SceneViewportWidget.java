/*
 * Shows a SceneViewport's rendered texture as a GUI widget and maps mouse input to its camera.
 * Each frame, renderWidget calls the viewport's use() and paints the optional backdrop. It then
 * draws the texture that SceneViewportManager reports as one quad, using a blit program shared by
 * all instances and compiled lazily, or the vanilla position-texture shader when that program is
 * unavailable. Dragging feeds yaw and pitch and scrolling feeds zoom, each gated by the flags set
 * through controls.
 */
package net.lannetra.coolcatcanvas.api.client.gui.widget;

import java.io.IOException;
import java.util.List;

import net.lannetra.coolcatcanvas.api.client.viewport.SceneViewport;
import net.lannetra.coolcatcanvas.internal.client.render.CanvasProgram;
import net.lannetra.coolcatcanvas.internal.client.viewport.SceneViewportManager;
import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.GameRenderer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL13;

/**
 * A preview of a {@link SceneViewport} on screen.
 *
 * <p>Inputs:
 * <ul>
 *   <li>dragging turns the camera (when {@linkplain #controls(boolean, boolean) turnable});</li>
 *   <li>scrolling zooms (when {@linkplain #controls(boolean, boolean) zoomable}).</li>
 * </ul>
 */
@ApiStatus.Experimental
public class SceneViewportWidget extends AbstractWidget {
    // Program drawing the viewport's texture; binds it as sampler 0 and exposes ColorModulator.
    // Falls back to the vanilla textured shader when it can't be compiled.
    private static final ResourceLocation BLIT_VERTEX = new ResourceLocation("minecraft", "shaders/core/position_tex.vsh");
    private static final ResourceLocation BLIT_FRAGMENT = CoolCatCanvas.rl("shaders/core/viewport_blit.fsh");
    /**
     * Shared by every widget; blit() compiles it on first draw and closeShaders() frees it.
     */
    private static @Nullable CanvasProgram blit;
    /**
     * Set after a failed compile so that blit() stops retrying every frame; only closeShaders()
     * clears it.
     */
    private static boolean blitFailed;

    /// The previewed scene.
    private final SceneViewport viewport;
    private boolean turnable = true;
    private boolean zoomable = true;
    /**
     * Zero by default, so no backdrop is painted unless background(...) sets one.
     */
    private int background;

    public SceneViewportWidget(int x, int y, int width, int height, SceneViewport viewport) {
        super(x, y, width, height, Component.empty());
        this.viewport = viewport;
    }

    public SceneViewport viewport() {
        return this.viewport;
    }

    /**
     * Which drag / scroll inputs the camera answers to.
     */
    public SceneViewportWidget controls(boolean turnable, boolean zoomable) {
        this.turnable = turnable;
        this.zoomable = zoomable;
        return this;
    }

    /**
     * A backdrop ARGB painted under the scene; 0 paints none.
     */
    public SceneViewportWidget background(int argb) {
        this.background = argb;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.viewport.use();

        if (this.background != 0) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, this.background);
        }

        int texture = SceneViewportManager.textureId(this.viewport);
        // A negative id means the viewport has no texture to show; the backdrop, if any, has
        // already been painted.
        if (texture < 0) {
            return;
        }
        graphics.flush(); // Flush pending GUI draws before drawing the scene texture.
        var program = blit();
        RenderSystem.enableBlend();
        // The custom path sets every uniform itself from RenderSystem's current matrices and
        // shader colour; the fallback leaves that to the vanilla shader through setShader and
        // drawWithShader.
        if (program != null) {
            // Premultiplied alpha blending.
            RenderSystem.blendFuncSeparate(
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            program.use();
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            RenderSystem.bindTexture(texture);
            program.setInt("Sampler0", 0);
            program.setMat4("ModelViewMat", RenderSystem.getModelViewMatrix());
            program.setMat4("ProjMat", RenderSystem.getProjectionMatrix());
            float[] color = RenderSystem.getShaderColor();
            program.setVec4("ColorModulator", color[0], color[1], color[2], color[3]);
        } else {
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
        }
        // The corners go through the GUI pose, so the quad follows any translation or scale on the
        // GuiGraphics stack.
        Matrix4f pose = graphics.pose().last().pose();
        float left = getX();
        float top = getY();
        float right = left + width;
        float bottom = top + height;
        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        buffer.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // V is flipped: the widget's top edge samples v=1 and its bottom edge v=0, so the
        // texture's first row lands at the bottom.
        buffer.vertex(pose, left, top, 0).uv(0, 1).endVertex();
        buffer.vertex(pose, left, bottom, 0).uv(0, 0).endVertex();
        buffer.vertex(pose, right, bottom, 0).uv(1, 0).endVertex();
        buffer.vertex(pose, right, top, 0).uv(1, 1).endVertex();
        // Only the custom path bound a program and changed the blend function, so only it restores
        // them; both paths end by disabling blend.
        if (program != null) {
            BufferUploader.draw(buffer.end());
            // Release the texture unit and the program, and restore the default blending.
            RenderSystem.bindTexture(0);
            CanvasProgram.unuse();
            RenderSystem.defaultBlendFunc();
        } else {
            BufferUploader.drawWithShader(buffer.end());
        }
        RenderSystem.disableBlend();
    }

    private static @Nullable CanvasProgram blit() {
        // Returns the cached result either way: a live program, or null after a failure until
        // closeShaders() resets the flag.
        if (blit != null || blitFailed) {
            return blit;
        }
        try {
            // Only the Position and UV0 attributes are bound, matching the POSITION_TEX quad that
            // renderWidget builds.
            blit = CanvasProgram.compile(Minecraft.getInstance().getResourceManager(), "scene viewport blit",
                    BLIT_VERTEX, BLIT_FRAGMENT, List.of(), List.of("Position", "UV0"));
        } catch (IOException e) {
            CoolCatCanvas.LOGGER.error("Couldn't compile the scene viewport shader; viewports' sprites won't add light outside their scene", e);
            blitFailed = true;
        }
        return blit;
    }

    /**
     * Frees the blit program; the next draw compiles it again.
     */
    @ApiStatus.Internal
    public static void closeShaders() {
        if (blit != null) {
            blit.close();
        }
        // Clearing both fields lets the next blit() call compile afresh, even after an earlier
        // failure.
        blit = null;
        blitFailed = false;
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        if (this.turnable) {
            // Each pixel of drag adds 1.2 to yaw (horizontal) or pitch (vertical); for example, a
            // 10-pixel rightward drag raises yaw by 12.
            this.viewport.camera(this.viewport.yaw() + (float) dragX * 1.2f, this.viewport.pitch() + (float) dragY * 1.2f);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        // Only scrolls over the widget count; otherwise it returns false, reporting the event as
        // unhandled.
        if (this.zoomable && this.isMouseOver(mouseX, mouseY)) {
            // Each step up multiplies zoom by 1.15, and each step down divides by it. A scrollY of
            // exactly 0, a sideways scroll, leaves it.
            this.viewport.zoom(this.viewport.zoom() * (scrollY > 0 ? 1.15f : scrollY < 0 ? 1f / 1.15f : 1f));
            return true;
        }
        return false;
    }

    @Override
    public void playDownSound(SoundManager soundManager) {
        // Plays no click sound.
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // No narration.
    }
}
