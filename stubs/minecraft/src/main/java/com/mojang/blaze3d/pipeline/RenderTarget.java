// Stand-in for Minecraft 1.20.1's RenderTarget: a framebuffer with colour and depth textures; binds, clears and depth copies go through GlStateManager.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public abstract class RenderTarget {
    public int width, height;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1, depthBufferId = -1;
    public final float[] clearChannels = {1, 1, 1, 0};

    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    public void resize(int width, int height, boolean onOsx) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        // Unlike Minecraft, no texture storage, attachments or completeness check are made and
        // onOsx is ignored; the ids only come from GlStateManager's counter.
        frameBufferId = GlStateManager.glGenFramebuffers();
        colorTextureId = GlStateManager._genTexture();
        if (useDepth) depthBufferId = GlStateManager._genTexture();
    }

    public void destroyBuffers() {
        if (depthBufferId > -1) GlStateManager._deleteTexture(depthBufferId);
        if (colorTextureId > -1) GlStateManager._deleteTexture(colorTextureId);
        if (frameBufferId > -1) GlStateManager._glDeleteFramebuffers(frameBufferId);
        depthBufferId = colorTextureId = frameBufferId = -1;
    }

    /** Blits the other target's depth into this one; leaves the default framebuffer bound, like vanilla. */
    public void copyDepthFrom(RenderTarget other) {
        // No blit runs, unlike Minecraft; the copy is only recorded.
        GlStateManager.depthCopies.add(new GlStateManager.Copy(other.frameBufferId, frameBufferId));
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    public void bindWrite(boolean setViewport) { GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId); }

    public void unbindWrite() { GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0); }

    /** Binds, clears and unbinds, as vanilla does. */
    public void clear(boolean onOsx) {
        bindWrite(true);
        GlStateManager._clear(GL11.GL_COLOR_BUFFER_BIT | (useDepth ? GL11.GL_DEPTH_BUFFER_BIT : 0), onOsx);
        unbindWrite();
    }

    public int getColorTextureId() { return colorTextureId; }

    public int getDepthTextureId() { return depthBufferId; }
}
