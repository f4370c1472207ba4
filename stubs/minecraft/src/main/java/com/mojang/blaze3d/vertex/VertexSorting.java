// Stand-in for Minecraft 1.20.1's VertexSorting: only the two named sortings, as identities.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {};
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {};
}
