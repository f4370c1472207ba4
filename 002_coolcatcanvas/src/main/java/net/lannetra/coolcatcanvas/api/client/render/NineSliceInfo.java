package net.lannetra.coolcatcanvas.api.client.render;

import net.minecraft.resources.ResourceLocation;

/** How a texture is cut into nine slices: corners kept, edges and centre stretched. */
public final class NineSliceInfo {
    private NineSliceInfo() {
    }

    /** Border widths in texels. */
    public record SliceBounds(int left, int top, int right, int bottom) {
        public static SliceBounds uniform(int border) {
            return new SliceBounds(border, border, border, border);
        }
    }

    /** A texture and its size in texels. */
    public record TextureInfo(ResourceLocation id, int width, int height) {
        public static TextureInfo of(ResourceLocation id, int width, int height) {
            return new TextureInfo(id, width, height);
        }
    }

    /** The part of the texture that is sliced, in texels. */
    public record TextureRegion(int u, int v, int width, int height) {
        /** The region at the texture's origin. */
        public static TextureRegion region(int width, int height) {
            return new TextureRegion(0, 0, width, height);
        }
    }
}
