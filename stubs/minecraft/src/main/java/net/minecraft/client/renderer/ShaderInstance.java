// Stand-in for Minecraft 1.20.1's ShaderInstance: a core program linked from shaders/core/<name>.vsh/.fsh, applied through vanilla's static cache of the last applied shader and GL program.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

public class ShaderInstance {
    private static ShaderInstance lastAppliedShader;
    private static int lastProgramId = -1;
    private final int programId;

    public ShaderInstance(ResourceManager resources, String name, VertexFormat format) throws IOException {
        // Reads shaders/core/<name>.vsh and .fsh directly; vanilla reads shaders/core/<name>.json,
        // which names the programs, samplers and uniforms.
        int vertex = compile(resources, name + ".vsh", GL20.GL_VERTEX_SHADER);
        int fragment = compile(resources, name + ".fsh", GL20.GL_FRAGMENT_SHADER);
        programId = GlStateManager.glCreateProgram();
        GlStateManager.glAttachShader(programId, vertex);
        GlStateManager.glAttachShader(programId, fragment);
        List<String> attributes = format.getElementAttributeNames();
        for (int i = 0; i < attributes.size(); i++) GlStateManager._glBindAttribLocation(programId, i, attributes.get(i));
        GlStateManager.glLinkProgram(programId);
        GlStateManager.glDeleteShader(vertex);
        GlStateManager.glDeleteShader(fragment);
        if (GlStateManager.glGetProgrami(programId, GL20.GL_LINK_STATUS) == 0) {
            throw new IOException("Couldn't link shader " + name + ": " + GlStateManager.glGetProgramInfoLog(programId, 32768));
        }
    }

    private static int compile(ResourceManager resources, String file, int type) throws IOException {
        List<String> lines;
        try (BufferedReader reader = resources.getResourceOrThrow(new ResourceLocation("shaders/core/" + file)).openAsReader()) {
            // The source goes to GL as read, with no #moj_import expansion, unlike vanilla's GLSL
            // preprocessor.
            lines = reader.lines().map(line -> line + "\n").toList();
        }
        int shader = GlStateManager.glCreateShader(type);
        GlStateManager.glShaderSource(shader, lines);
        GlStateManager.glCompileShader(shader);
        if (GlStateManager.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            throw new IOException("Couldn't compile " + file + ": " + GlStateManager.glGetShaderInfoLog(shader, 32768));
        }
        return shader;
    }

    public int getId() { return programId; }

    /** Binds the program unless the cache says it is bound, binds shader texture n to unit n for each SamplerN, uploads the matrices, colour and lights. */
    public void apply() {
        lastAppliedShader = this;
        if (programId != lastProgramId) {
            GlStateManager._glUseProgram(programId);
            lastProgramId = programId;
        }
        samplers(true);
        // Only these uniforms are uploaded: the two matrices, the colour modulator and two light
        // directions. Vanilla uploads every uniform its JSON definition declares.
        upload("ModelViewMat", RenderSystem.getModelViewMatrix().get(new float[16]));
        upload("ProjMat", RenderSystem.getProjectionMatrix().get(new float[16]));
        upload("ColorModulator", RenderSystem.getShaderColor());
        for (int light = 0; light < 2; light++) {
            Vector3f direction = RenderSystem.shaderLightDirections[light];
            upload("Light" + light + "_Direction", new float[]{direction.x, direction.y, direction.z});
        }
    }

    /** Unbinds the program and the sampler units and resets the cache. */
    public void clear() {
        GlStateManager._glUseProgram(0);
        lastProgramId = -1;
        lastAppliedShader = null;
        samplers(false);
    }

    private void samplers(boolean bind) {
        int active = GlStateManager._getActiveTexture();
        for (int unit = 0; unit < 12; unit++) {
            int location = GlStateManager._glGetUniformLocation(programId, "Sampler" + unit);
            if (location < 0) continue;
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(bind ? RenderSystem.getShaderTexture(unit) : 0);
            if (bind) GlStateManager._glUniform1i(location, unit);
        }
        GlStateManager._activeTexture(active);
    }

    private void upload(String name, float[] value) {
        int location = GlStateManager._glGetUniformLocation(programId, name);
        if (location < 0) return;
        if (value.length == 16) GlStateManager._glUniformMatrix4(location, false, FloatBuffer.wrap(value));
        else GlStateManager._glUniform4(location, FloatBuffer.wrap(value.clone()));
    }
}
