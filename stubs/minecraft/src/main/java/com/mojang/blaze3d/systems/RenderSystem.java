// Stand-in for Minecraft 1.20.1's RenderSystem: matrices, shader state and lights in public static fields; GL state through GlStateManager.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Unlike vanilla, which checks or queues calls made off the render thread, each method here runs
 * at once on the caller's thread.
 */
public class RenderSystem {
    public static final PoseStack modelViewStack = new PoseStack();
    public static Matrix4f modelViewMatrix = new Matrix4f(), projectionMatrix = new Matrix4f(), savedProjectionMatrix = new Matrix4f();
    public static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN, savedVertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    public static final int[] shaderTextures = new int[12];
    public static final float[] shaderColor = {1, 1, 1, 1};
    public static final Vector3f[] shaderLightDirections = {new Vector3f(), new Vector3f()};
    public static ShaderInstance shader;

    /** Every thread counts as the render thread here. */
    public static void assertOnRenderThread() {}

    public static PoseStack getModelViewStack() { return modelViewStack; }

    public static void applyModelViewMatrix() { modelViewMatrix = new Matrix4f(modelViewStack.last().pose()); }

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedVertexSorting = vertexSorting;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        vertexSorting = savedVertexSorting;
    }

    public static void enableBlend() { GlStateManager._enableBlend(); }

    public static void disableBlend() { GlStateManager._disableBlend(); }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        GlStateManager._blendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void enableDepthTest() { GlStateManager._enableDepthTest(); }

    public static void disableDepthTest() { GlStateManager._disableDepthTest(); }

    public static void depthMask(boolean mask) { GlStateManager._depthMask(mask); }

    public static void activeTexture(int texture) { GlStateManager._activeTexture(texture); }

    public static void bindTexture(int texture) { GlStateManager._bindTexture(texture); }

    /**
     * Vanilla ignores a unit outside 0-11 here, and its getShaderTexture gives 0 for one; this
     * stub throws ArrayIndexOutOfBoundsException instead.
     */
    public static void setShaderTexture(int unit, int texture) { shaderTextures[unit] = texture; }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        setShaderTexture(unit, Minecraft.getInstance().getTextureManager().getTexture(texture).getId());
    }

    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
        shaderLightDirections[0].set(light0);
        shaderLightDirections[1].set(light1);
    }
}
