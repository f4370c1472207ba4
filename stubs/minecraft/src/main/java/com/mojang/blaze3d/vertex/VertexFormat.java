// Stand-in for Minecraft 1.20.1's VertexFormat: the named attribute elements of a vertex, and the draw modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    VertexFormat(String name, String... elements) {
        this.name = name;
        this.elements = List.of(elements);
    }

    public List<String> getElementAttributeNames() { return elements; }

    @Override
    public String toString() { return name + elements; }

    public enum Mode { TRIANGLES, QUADS }
}
