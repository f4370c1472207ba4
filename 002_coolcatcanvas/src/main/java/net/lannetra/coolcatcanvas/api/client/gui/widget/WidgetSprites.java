package net.lannetra.coolcatcanvas.api.client.gui.widget;

import net.lannetra.coolcatcanvas.api.client.render.NineSliceInfo;
import net.lannetra.coolcatcanvas.api.client.render.RenderUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.Nullable;

/**
 * Per-state sprites for a widget, optionally drawn nine-sliced via
 * {@link #nineSliced(int, int, NineSliceInfo.SliceBounds)}.
 */
public record WidgetSprites(ResourceLocation enabled, ResourceLocation disabled, ResourceLocation enabledFocused, ResourceLocation disabledFocused, @Nullable NineSlice nineSlice) {
    /// Texture size and border used for nine-slice drawing.
    public record NineSlice(int textureWidth, int textureHeight, NineSliceInfo.SliceBounds border) {}
    /**
     * Without nine-slice data, blit draws the sprite stretched through blitSprite.
     */
    public WidgetSprites(ResourceLocation enabled, ResourceLocation disabled, ResourceLocation enabledFocused, ResourceLocation disabledFocused) {
        this(enabled, disabled, enabledFocused, disabledFocused, null);
    }

    /**
     * One sprite whether enabled or not, another when focused.
     */
    public WidgetSprites(ResourceLocation enabled, ResourceLocation focused) {
        // The same sprite serves both enabled and disabled states, for each of focused and
        // unfocused.
        this(enabled, enabled, focused, focused);
    }

    /**
     * Enabled, disabled and enabled-focused; the disabled sprite also serves when disabled and focused.
     */
    public WidgetSprites(ResourceLocation enabled, ResourceLocation disabled, ResourceLocation enabledFocused) {
        this(enabled, disabled, enabledFocused, disabled);
    }

    /**
     * Picks one of the four sprites. Focus only decides within the enabled or disabled pair.
     */
    public ResourceLocation get(boolean enabled, boolean focused) {
        if (enabled) {
            return focused ? this.enabledFocused : this.enabled;
        }
        return focused ? this.disabledFocused : this.disabled;
    }

    /**
     * A copy whose {@link #blit} calls draw the sprite across nine slices of a texture of the given size and border.
     */
    public WidgetSprites nineSliced(int textureWidth, int textureHeight, NineSliceInfo.SliceBounds border) {
        // The sprites are kept, and any earlier nine-slice settings are replaced.
        return new WidgetSprites(this.enabled, this.disabled, this.enabledFocused, this.disabledFocused,
                new NineSlice(textureWidth, textureHeight, border));
    }

    /**
     * The same border on all four sides.
     */
    public WidgetSprites nineSliced(int textureWidth, int textureHeight, int border) {
        return nineSliced(textureWidth, textureHeight, NineSliceInfo.SliceBounds.uniform(border));
    }

    public void blit(GuiGraphics graphics, boolean enabled, boolean focused, int x, int y, int width, int height) {
        this.blit(graphics, this.get(enabled, focused), x, y, width, height);
    }

    public void blit(GuiGraphics graphics, boolean enabled, boolean focused, int x, int y, int width, int height, int color) {
        RenderUtils.withTint(color, () -> this.blit(graphics, enabled, focused, x, y, width, height));
    }

    public void blit(GuiGraphics graphics, ResourceLocation sprite, int x, int y, int width, int height) {
        // A zero or negative size draws nothing and never reaches RenderUtils.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (this.nineSlice == null) {
            RenderUtils.blitSprite(graphics, sprite, x, y, width, height);
        } else {
            // Nine-sliced, the sprite id is passed as a texture of the stored size, and the region
            // covers that whole size.
            RenderUtils.blitNineSliced(graphics, NineSliceInfo.TextureInfo.of(sprite, this.nineSlice.textureWidth(), this.nineSlice.textureHeight()),
                    x, y, width, height, this.nineSlice.border(),
                    NineSliceInfo.TextureRegion.region(this.nineSlice.textureWidth(), this.nineSlice.textureHeight()));
        }
    }
}
