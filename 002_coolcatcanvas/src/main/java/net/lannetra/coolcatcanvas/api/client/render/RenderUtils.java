package net.lannetra.coolcatcanvas.api.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Small drawing helpers for GUI code. */
public final class RenderUtils {
    private RenderUtils() {
    }

    /** Runs {@code draw} with the shader colour multiplied by the ARGB {@code tint}, then restores the colour. */
    public static void withTint(int tint, Runnable draw) {
        float[] old = RenderSystem.getShaderColor().clone();
        RenderSystem.setShaderColor(old[0] * ((tint >> 16) & 0xFF) / 255f, old[1] * ((tint >> 8) & 0xFF) / 255f,
                old[2] * (tint & 0xFF) / 255f, old[3] * (tint >>> 24) / 255f);
        try {
            draw.run();
        } finally {
            RenderSystem.setShaderColor(old[0], old[1], old[2], old[3]);
        }
    }

    /** Draws the whole texture {@code sprite} stretched over the rectangle. */
    public static void blitSprite(GuiGraphics graphics, ResourceLocation sprite, int x, int y, int width, int height) {
        graphics.blit(sprite, x, y, width, height, 0, 0, 1, 1, 1, 1);
    }

    /**
     * Draws {@code region} of the texture over the rectangle in nine slices: the corners at their
     * size, the edges stretched along one axis and the centre along both.
     */
    public static void blitNineSliced(GuiGraphics graphics, NineSliceInfo.TextureInfo texture, int x, int y, int width,
                                      int height, NineSliceInfo.SliceBounds border, NineSliceInfo.TextureRegion region) {
        int[] xs = {x, x + border.left(), x + width - border.right(), x + width};
        int[] ys = {y, y + border.top(), y + height - border.bottom(), y + height};
        int[] us = {region.u(), region.u() + border.left(), region.u() + region.width() - border.right(), region.u() + region.width()};
        int[] vs = {region.v(), region.v() + border.top(), region.v() + region.height() - border.bottom(), region.v() + region.height()};
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int w = xs[column + 1] - xs[column];
                int h = ys[row + 1] - ys[row];
                if (w > 0 && h > 0) {
                    graphics.blit(texture.id(), xs[column], ys[row], w, h, us[column], vs[row],
                            us[column + 1] - us[column], vs[row + 1] - vs[row], texture.width(), texture.height());
                }
            }
        }
    }
}
