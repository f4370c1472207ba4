// Stand-in for Minecraft 1.20.1's BufferUploader: each draw of a non-empty buffer is appended to `draws` with the GL state it ran under.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {
    public static final List<Draw> draws = new ArrayList<>();

    /**
     * One draw: the bound program and write framebuffer, textures bound to units 0-3, shader texture 0
     * (-1 for {@link #draw}), blend on/off and function, depth test and mask, shader colour, and a copy
     * of the program's uniform values by name.
     */
    public record Draw(int program, int framebuffer, VertexFormat.Mode mode, VertexFormat format, List<BufferBuilder.Vertex> vertices,
                       int[] textures, int shaderTexture, boolean blend, int[] blendFunc, boolean depthTest, boolean depthMask,
                       float[] shaderColor, Map<String, float[]> uniforms) {}

    /** Draws with the currently bound GL program. */
    public static void draw(BufferBuilder.RenderedBuffer buffer) {
        if (!buffer.isEmpty()) record(buffer, -1);
    }

    /** Draws with RenderSystem's shader: applies it (binding its program and samplers), draws, then clears it. */
    public static void drawWithShader(BufferBuilder.RenderedBuffer buffer) {
        if (buffer.isEmpty()) return;
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) throw new IllegalStateException("No shader set");
        shader.apply();
        record(buffer, RenderSystem.getShaderTexture(0));
        shader.clear();
    }

    private static void record(BufferBuilder.RenderedBuffer buffer, int shaderTexture) {
        Map<String, float[]> uniforms = new HashMap<>();
        GlStateManager.Program program = GlStateManager.programs.get(GlStateManager.program);
        if (program != null) program.uniforms.forEach((name, location) -> {
            float[] value = program.values.get(location);
            if (value != null) uniforms.put(name, value.clone());
        });
        draws.add(new Draw(GlStateManager.program, GlStateManager.writeFramebuffer, buffer.mode(), buffer.format(), buffer.vertices(),
                Arrays.copyOf(GlStateManager.textures, 4), shaderTexture, GlStateManager.blend, GlStateManager.blendFunc.clone(),
                GlStateManager.depthTest, GlStateManager.depthMask, RenderSystem.getShaderColor().clone(), uniforms));
    }
}
