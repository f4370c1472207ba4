// Stand-in for Minecraft 1.20.1's BufferBuilder: records the vertices of one batch as Vertex records; elements its format lacks are ignored, as in vanilla.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike vanilla, which writes packed bytes into a growing native buffer, this keeps vertices as
 * Vertex records, and end copies them into an immutable list.
 */
public class BufferBuilder implements VertexConsumer {
    /** Colour is ARGB; overlay and light are packed u | v << 16. Elements absent from the format stay white / 0. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {}

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
        public boolean isEmpty() { return vertices.isEmpty(); }
    }

    private List<Vertex> vertices; // null while not building
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private float x, y, z, u, v, nx, ny, nz;
    private int color = -1, overlay, light, defaultColor;
    private boolean defaultColorSet;

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        if (building()) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
    }

    public boolean building() { return vertices != null; }

    public RenderedBuffer end() {
        if (!building()) throw new IllegalStateException("Not building!");
        RenderedBuffer buffer = new RenderedBuffer(mode, format, List.copyOf(vertices));
        vertices = null;
        return buffer;
    }

    private boolean has(String element) { return format.getElementAttributeNames().contains(element); }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer color(int red, int green, int blue, int alpha) {
        if (has("Color")) color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer uv(float u, float v) {
        if (has("UV0")) {
            this.u = u;
            this.v = v;
        }
        return this;
    }

    @Override
    public VertexConsumer overlayCoords(int u, int v) {
        if (has("UV1")) overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer uv2(int u, int v) {
        if (has("UV2")) light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer normal(float x, float y, float z) {
        if (has("Normal")) {
            nx = x;
            ny = y;
            nz = z;
        }
        return this;
    }

    @Override
    public void endVertex() {
        // Vanilla throws if a vertex ends before every element of its format was written; this
        // stub records the leftovers instead (white colour, zero UV, light and normal).
        vertices.add(new Vertex(x, y, z, defaultColorSet && has("Color") ? defaultColor : color, u, v, overlay, light, nx, ny, nz));
        x = y = z = u = v = nx = ny = nz = 0;
        color = -1;
        overlay = light = 0;
    }

    @Override
    public void defaultColor(int red, int green, int blue, int alpha) {
        defaultColor = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        defaultColorSet = true;
    }

    @Override
    public void unsetDefaultColor() { defaultColorSet = false; }
}
