// Stand-in for Minecraft 1.20.1's GuiGraphics: a GUI pose stack, fills and stretched blits drawn as one quad each, and flushing the buffer source.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Unlike vanilla, which queues fills into the buffer source under the GUI render type, fill here
 * draws straight through the shared Tesselator, so flush never batches it.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    /**
     * The Minecraft argument is ignored here; vanilla keeps it.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.bufferSource = bufferSource; }

    public PoseStack pose() { return pose; }

    public void flush() {
        RenderSystem.disableDepthTest();
        bufferSource.endBatch();
        RenderSystem.enableDepthTest();
    }

    /** Draws at once (blended with the default function) with the position-colour shader. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = begin(DefaultVertexFormat.POSITION_COLOR);
        Matrix4f matrix = pose.last().pose();
        int left = Math.min(x1, x2), right = Math.max(x1, x2), top = Math.min(y1, y2), bottom = Math.max(y1, y2);
        buffer.vertex(matrix, left, top, 0).color(argb).endVertex();
        buffer.vertex(matrix, left, bottom, 0).color(argb).endVertex();
        buffer.vertex(matrix, right, bottom, 0).color(argb).endVertex();
        buffer.vertex(matrix, right, top, 0).color(argb).endVertex();
        BufferUploader.drawWithShader(buffer.end());
        RenderSystem.disableBlend();
    }

    /** The region (u, v, uWidth, vHeight) of a textureWidth x textureHeight texture stretched over the rectangle. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int textureWidth, int textureHeight) {
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        float u0 = u / textureWidth, u1 = (u + uWidth) / textureWidth, v0 = v / textureHeight, v1 = (v + vHeight) / textureHeight;
        BufferBuilder buffer = begin(DefaultVertexFormat.POSITION_TEX);
        Matrix4f matrix = pose.last().pose();
        buffer.vertex(matrix, x, y, 0).uv(u0, v0).endVertex();
        buffer.vertex(matrix, x, y + height, 0).uv(u0, v1).endVertex();
        buffer.vertex(matrix, x + width, y + height, 0).uv(u1, v1).endVertex();
        buffer.vertex(matrix, x + width, y, 0).uv(u1, v0).endVertex();
        BufferUploader.drawWithShader(buffer.end());
    }

    private static BufferBuilder begin(VertexFormat format) {
        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        buffer.begin(VertexFormat.Mode.QUADS, format);
        return buffer;
    }
}
