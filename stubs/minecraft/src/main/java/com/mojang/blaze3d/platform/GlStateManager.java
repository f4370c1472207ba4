// Stand-in for Minecraft 1.20.1's GlStateManager: GL calls without a GL context, the GL state kept in public static fields (shaders "compile" by a plain check of their text).
package com.mojang.blaze3d.platform;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GlStateManager {
    private static final Pattern UNIFORM = Pattern.compile("\\buniform\\s+[^;]*?(\\w+)\\s*(?:\\[[^]]*])?\\s*;");
    private static final Pattern MAIN = Pattern.compile("\\bvoid\\s+main\\s*\\(");
    private static int nextId = 1; // one counter for every kind of GL object
    public static int program, activeTexture, writeFramebuffer; // activeTexture is the unit index, not GL_TEXTUREn
    public static final int[] textures = new int[12]; // bound texture per unit
    public static boolean blend, depthTest, depthMask = true;
    public static final int[] blendFunc = {GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE, GL11.GL_ZERO}; // srcRgb, dstRgb, srcAlpha, dstAlpha
    public static final List<Integer> clearedFramebuffers = new ArrayList<>();
    public static final List<Copy> depthCopies = new ArrayList<>();
    public static final Map<Integer, Map<Integer, Integer>> texParameters = new HashMap<>(); // texture -> pname -> value
    public static final Set<Integer> deleted = new HashSet<>();
    public static final Map<Integer, Shader> shaders = new HashMap<>();
    public static final Map<Integer, Program> programs = new HashMap<>();

    public record Copy(int fromFramebuffer, int toFramebuffer) {}

    public static final class Shader {
        public final int type;
        public String source = "", log = "";
        public boolean compiled;

        Shader(int type) { this.type = type; }
    }

    public static final class Program {
        public final List<Shader> shaders = new ArrayList<>();
        public final Map<String, Integer> attributes = new HashMap<>(), uniforms = new LinkedHashMap<>(); // name -> location
        public final Map<Integer, float[]> values = new HashMap<>(); // location -> last value written
        public boolean linked;
        public String log = "";
    }

    public enum SourceFactor {
        ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA);
        public final int value;

        SourceFactor(int value) { this.value = value; }
    }

    public enum DestFactor {
        ZERO(GL11.GL_ZERO), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);
        public final int value;

        DestFactor(int value) { this.value = value; }
    }

    private static int id() { return nextId++; }

    /** The value last written to the program's uniform, ints as one float; null if unset or undeclared. */
    public static float[] uniform(int program, String name) {
        Program p = programs.get(program);
        Integer location = p == null ? null : p.uniforms.get(name);
        return location == null ? null : p.values.get(location);
    }

    public static void _enableBlend() { blend = true; }

    public static void _disableBlend() { blend = false; }

    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        blendFunc[0] = srcRgb;
        blendFunc[1] = dstRgb;
        blendFunc[2] = srcAlpha;
        blendFunc[3] = dstAlpha;
    }

    public static void _enableDepthTest() { depthTest = true; }

    public static void _disableDepthTest() { depthTest = false; }

    public static void _depthMask(boolean mask) { depthMask = mask; }

    public static void _activeTexture(int texture) { activeTexture = texture - GL13.GL_TEXTURE0; }

    public static int _getActiveTexture() { return activeTexture + GL13.GL_TEXTURE0; }

    public static void _bindTexture(int texture) { textures[activeTexture] = texture; }

    public static int _genTexture() { return id(); }

    public static void _deleteTexture(int texture) {
        deleted.add(texture);
        for (int unit = 0; unit < textures.length; unit++) if (textures[unit] == texture) textures[unit] = 0;
    }

    /** Records the parameter for the texture bound to the active unit. */
    public static void _texParameter(int target, int pname, int param) {
        // The target is ignored; with no texture bound on the active unit, the values land under
        // key 0.
        texParameters.computeIfAbsent(textures[activeTexture], texture -> new HashMap<>()).put(pname, param);
    }

    public static int glGenFramebuffers() { return id(); }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        // Only the draw binding is tracked: GL_READ_FRAMEBUFFER is dropped, and GL_FRAMEBUFFER,
        // which in GL binds both read and draw, just sets writeFramebuffer.
        if (target != GL30.GL_READ_FRAMEBUFFER) writeFramebuffer = framebuffer;
    }

    public static void _glDeleteFramebuffers(int framebuffer) {
        deleted.add(framebuffer);
        if (writeFramebuffer == framebuffer) writeFramebuffer = 0;
    }

    /**
     * The mask and onOsx are ignored, unlike Minecraft, which issues glClear with the mask; only
     * the id of the framebuffer written to is logged.
     */
    public static void _clear(int mask, boolean onOsx) { clearedFramebuffers.add(writeFramebuffer); }

    public static int glCreateShader(int type) {
        int id = id();
        shaders.put(id, new Shader(type));
        return id;
    }

    public static void glShaderSource(int shader, List<String> lines) { shaders.get(shader).source = String.join("", lines); }

    /** Compiles iff the source, comments aside, starts with #version and has a void main. */
    public static void glCompileShader(int id) {
        Shader shader = shaders.get(id);
        String code = code(shader.source);
        shader.log = !code.startsWith("#version") ? "0:1(1): error: #version must come first"
                : !MAIN.matcher(code).find() ? "error: no void main() defined" : "";
        shader.compiled = shader.log.isEmpty();
    }

    private static String code(String source) {
        return source.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "").strip();
    }

    public static int glGetShaderi(int shader, int pname) {
        // Any pname but GL_COMPILE_STATUS gives 0, so GL_INFO_LOG_LENGTH reads as 0 here even when
        // a log exists.
        return pname == GL20.GL_COMPILE_STATUS && shaders.get(shader).compiled ? 1 : 0;
    }

    public static String glGetShaderInfoLog(int shader, int maxLength) { return cut(shaders.get(shader).log, maxLength); }

    private static String cut(String log, int maxLength) { return log.length() > maxLength ? log.substring(0, maxLength) : log; }

    public static void glDeleteShader(int shader) { deleted.add(shader); }

    public static int glCreateProgram() {
        int id = id();
        programs.put(id, new Program());
        return id;
    }

    public static void glAttachShader(int program, int shader) { programs.get(program).shaders.add(shaders.get(shader)); }

    public static void _glBindAttribLocation(int program, int index, CharSequence name) {
        programs.get(program).attributes.put(name.toString(), index);
    }

    /** Links iff every attached shader compiled; uniforms get locations in declaration order. */
    public static void glLinkProgram(int id) {
        Program p = programs.get(id);
        p.linked = p.shaders.stream().allMatch(shader -> shader.compiled);
        p.log = p.linked ? "" : "error: linking with uncompiled shader";
        p.uniforms.clear();
        if (p.linked) {
            for (Shader shader : p.shaders) {
                Matcher m = UNIFORM.matcher(code(shader.source));
                while (m.find()) p.uniforms.putIfAbsent(m.group(1), p.uniforms.size());
            }
        }
    }

    public static int glGetProgrami(int program, int pname) {
        return pname == GL20.GL_LINK_STATUS && programs.get(program).linked ? 1 : 0;
    }

    public static String glGetProgramInfoLog(int program, int maxLength) { return cut(programs.get(program).log, maxLength); }

    public static void glDeleteProgram(int program) { deleted.add(program); }

    public static int _glGetUniformLocation(int program, CharSequence name) {
        Program p = programs.get(program);
        return p == null || !p.linked ? -1 : p.uniforms.getOrDefault(name.toString(), -1);
    }

    public static void _glUseProgram(int id) { program = id; }

    /** Like GL, uniform writes go to the bound program. */
    private static void set(int location, float[] value) {
        Program p = programs.get(program);
        if (p != null && location >= 0) p.values.put(location, value);
    }

    private static float[] floats(FloatBuffer buffer) {
        float[] values = new float[buffer.remaining()];
        buffer.duplicate().get(values);
        return values;
    }

    public static void _glUniform1i(int location, int value) { set(location, new float[]{value}); }

    public static void _glUniform2(int location, FloatBuffer value) { set(location, floats(value)); }

    public static void _glUniform4(int location, FloatBuffer value) { set(location, floats(value)); }

    public static void _glUniformMatrix4(int location, boolean transpose, FloatBuffer value) {
        float[] m = floats(value);
        if (transpose) {
            float[] t = new float[16];
            // Transposed input is stored as GL would hold it: i=1 takes m[4] and i=4 takes m[1],
            // so stored values always read column-major.
            for (int i = 0; i < 16; i++) t[i] = m[i % 4 * 4 + i / 4];
            m = t;
        }
        set(location, m);
    }
}
