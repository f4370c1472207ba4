package net.lannetra.coolcatcanvas.internal.client.render;

import com.mojang.blaze3d.platform.GlStateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lannetra.coolcatcanvas.internal.mixin.client.EffectInstanceAccessor;
import net.lannetra.coolcatcanvas.internal.mixin.client.ShaderInstanceAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * A GL program of the library's own, built from a vertex and a fragment shader read through the
 * resource manager. Binding and releasing it keeps vanilla's static program caches in step, so
 * vanilla binds its own shaders again afterwards.
 */
public final class CanvasProgram {
    private final int id;
    /** Uniform locations by name, -1 for names the program does not use. */
    private final Map<String, Integer> uniforms = new HashMap<>();

    private CanvasProgram(int id) {
        this.id = id;
    }

    /** Compiles with the single vertex attribute {@code Position}. */
    public static CanvasProgram compile(ResourceManager resources, String name, ResourceLocation vertex,
                                        ResourceLocation fragment, List<String> defines) throws IOException {
        return compile(resources, name, vertex, fragment, defines, List.of("Position"));
    }

    /**
     * Reads both shaders, puts {@code #define} lines for {@code defines} (such as {@code "GHOST_MODE 1"})
     * after their {@code #version} line, compiles and links them, binding {@code attributes} to
     * locations 0, 1, and so on. A missing source or a failed compile or link throws.
     */
    public static CanvasProgram compile(ResourceManager resources, String name, ResourceLocation vertex,
                                        ResourceLocation fragment, List<String> defines, List<String> attributes) throws IOException {
        int vertexShader = shader(resources, name, GL20.GL_VERTEX_SHADER, vertex, defines);
        int fragmentShader;
        try {
            fragmentShader = shader(resources, name, GL20.GL_FRAGMENT_SHADER, fragment, defines);
        } catch (IOException e) {
            GlStateManager.glDeleteShader(vertexShader);
            throw e;
        }
        int program = GlStateManager.glCreateProgram();
        GlStateManager.glAttachShader(program, vertexShader);
        GlStateManager.glAttachShader(program, fragmentShader);
        for (int location = 0; location < attributes.size(); location++) {
            GlStateManager._glBindAttribLocation(program, location, attributes.get(location));
        }
        GlStateManager.glLinkProgram(program);
        GlStateManager.glDeleteShader(vertexShader);
        GlStateManager.glDeleteShader(fragmentShader);
        if (GlStateManager.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
            String log = GlStateManager.glGetProgramInfoLog(program, 32768);
            GlStateManager.glDeleteProgram(program);
            throw new IOException("Couldn't link " + name + ": " + log);
        }
        return new CanvasProgram(program);
    }

    private static int shader(ResourceManager resources, String name, int type, ResourceLocation source,
                              List<String> defines) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resources.getResourceOrThrow(source).open(), StandardCharsets.UTF_8))) {
            reader.lines().forEach(line -> lines.add(line + "\n"));
        }
        int after = 0;
        while (after < lines.size() && !lines.get(after).trim().startsWith("#version")) {
            after++;
        }
        // GLSL takes nothing but comments before #version; without one the defines go first.
        after = after < lines.size() ? after + 1 : 0;
        for (String define : defines) {
            lines.add(after++, "#define " + define + "\n");
        }
        int shader = GlStateManager.glCreateShader(type);
        GlStateManager.glShaderSource(shader, lines);
        GlStateManager.glCompileShader(shader);
        if (GlStateManager.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GlStateManager.glGetShaderInfoLog(shader, 32768);
            GlStateManager.glDeleteShader(shader);
            throw new IOException("Couldn't compile " + source + " for " + name + ": " + log);
        }
        return shader;
    }

    public void use() {
        GlStateManager._glUseProgram(this.id);
        cache(this.id);
    }

    public static void unuse() {
        GlStateManager._glUseProgram(0);
        cache(0);
    }

    /** Vanilla skips binding a program its caches call current, so they must name the program bound now. */
    private static void cache(int program) {
        ShaderInstanceAccessor.coolcatcanvas$setLastAppliedShader(null);
        ShaderInstanceAccessor.coolcatcanvas$setLastProgramId(program);
        EffectInstanceAccessor.coolcatcanvas$setLastAppliedEffect(null);
        EffectInstanceAccessor.coolcatcanvas$setLastProgramId(program);
    }

    /** The setters write to this program, which must be bound; a uniform it does not use is skipped. */
    public void setInt(String name, int value) {
        int location = this.location(name);
        if (location >= 0) {
            GlStateManager._glUniform1i(location, value);
        }
    }

    public void setVec2(String name, float x, float y) {
        int location = this.location(name);
        if (location >= 0) {
            GlStateManager._glUniform2(location, buffer(x, y));
        }
    }

    public void setVec4(String name, float x, float y, float z, float w) {
        int location = this.location(name);
        if (location >= 0) {
            GlStateManager._glUniform4(location, buffer(x, y, z, w));
        }
    }

    public void setMat4(String name, Matrix4f matrix) {
        int location = this.location(name);
        if (location >= 0) {
            GlStateManager._glUniformMatrix4(location, false, matrix.get(BufferUtils.createFloatBuffer(16)));
        }
    }

    private int location(String name) {
        return this.uniforms.computeIfAbsent(name, uniform -> GlStateManager._glGetUniformLocation(this.id, uniform));
    }

    private static FloatBuffer buffer(float... values) {
        return BufferUtils.createFloatBuffer(values.length).put(values).flip();
    }

    public void close() {
        GlStateManager.glDeleteProgram(this.id);
    }
}
