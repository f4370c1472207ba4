// Stand-in for Minecraft 1.20.1's DefaultVertexFormat: the formats the callers draw with, by vanilla's element names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("POSITION", "Position");
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX", "Position", "UV0");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", "Position", "Color");
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK", "Position", "Color", "UV0", "UV2", "Normal");
}
