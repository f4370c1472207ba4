// Stand-in for Minecraft 1.20.1's OverlayTexture: the packed "no overlay" coordinates (0, 10).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 0 | 10 << 16;
}
