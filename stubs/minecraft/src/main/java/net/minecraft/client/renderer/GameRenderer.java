// Stand-in for Minecraft 1.20.1's GameRenderer: the main camera and the core shaders, linked on first use from assets/minecraft/shaders/core.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

/**
 * Each core shader is built here on first request and cached for good; vanilla loads them all on
 * resource reload, and its getters only return them.
 */
public class GameRenderer {
    private static final Map<String, ShaderInstance> SHADERS = new HashMap<>();
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    private static ShaderInstance shader(String name, VertexFormat format) {
        return SHADERS.computeIfAbsent(name, n -> {
            try {
                return new ShaderInstance(Minecraft.getInstance().getResourceManager(), n, format);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public static ShaderInstance getPositionTexShader() { return shader("position_tex", DefaultVertexFormat.POSITION_TEX); }

    public static ShaderInstance getPositionColorShader() { return shader("position_color", DefaultVertexFormat.POSITION_COLOR); }

    public static ShaderInstance getBlockShader() { return shader("block", DefaultVertexFormat.BLOCK); }
}
