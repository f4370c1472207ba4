/*
 * Tests WidgetSprites in two parts: which sprite it picks for each pair of flags passed to get,
 * and how blit draws that sprite, either stretched, nine-sliced into separate quads or tinted. The
 * rect helper reads a recorded quad back as corners and texture coordinates, and
 * SceneViewportWidgetTest uses it too.
 */
package net.lannetra.coolcatcanvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.List;

import net.lannetra.coolcatcanvas.api.client.gui.widget.WidgetSprites;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class WidgetSpritesTest {
    private static final ResourceLocation ON = new ResourceLocation("test", "on");
    private static final ResourceLocation OFF = new ResourceLocation("test", "off");
    private static final ResourceLocation ON_FOCUS = new ResourceLocation("test", "on_focus");
    private static final ResourceLocation OFF_FOCUS = new ResourceLocation("test", "off_focus");

    /** A drawn quad's rectangle and texture coordinates: x0, y0, x1, y1, u0, v0, u1, v1. */
    static float[] rect(BufferUploader.Draw draw) {
        List<BufferBuilder.Vertex> vertices = draw.vertices();
        BufferBuilder.Vertex first = vertices.get(0);
        // Vertex 2 is taken as the corner opposite vertex 0, which holds when the quad's four
        // vertices go around the rectangle in order.
        BufferBuilder.Vertex opposite = vertices.get(2);
        return new float[]{first.x(), first.y(), opposite.x(), opposite.y(), first.u(), first.v(), opposite.u(), opposite.v()};
    }

    @Test
    void eachConstructorPicksItsSpriteForEachState() {
        WidgetSprites four = new WidgetSprites(ON, OFF, ON_FOCUS, OFF_FOCUS);
        // With four sprites, the first flag chooses between the ON and OFF variants and the second
        // chooses between plain and focus.
        assertEquals(List.of(ON, OFF, ON_FOCUS, OFF_FOCUS), List.of(four.get(true, false), four.get(false, false), four.get(true, true), four.get(false, true)));
        WidgetSprites two = new WidgetSprites(ON, ON_FOCUS);
        // Given two sprites, the first flag no longer matters: the first sprite is shown unfocused
        // and the second focused.
        assertEquals(List.of(ON, ON, ON_FOCUS, ON_FOCUS), List.of(two.get(true, false), two.get(false, false), two.get(true, true), two.get(false, true)));
        WidgetSprites three = new WidgetSprites(ON, OFF, ON_FOCUS);
        // With three sprites, a false first flag and a true second flag fall back to OFF, since
        // there is no OFF_FOCUS.
        assertEquals(OFF, three.get(false, true));
    }

    @Test
    void blitStretchesOrSlicesTintsAndRestoresTheColour() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        int texture = Minecraft.getInstance().getTextureManager().getTexture(ON).getId();
        BufferUploader.draws.clear();
        new WidgetSprites(ON, OFF).blit(graphics, true, false, 10, 20, 30, 40);
        assertEquals(1, BufferUploader.draws.size());
        assertEquals(texture, BufferUploader.draws.get(0).shaderTexture());
        // The arguments are x, y, width and height: 10 + 30 = 40 and 20 + 40 = 60, and the whole
        // texture is used from 0 to 1.
        assertArrayEquals(new float[]{10, 20, 40, 60, 0, 0, 1, 1}, rect(BufferUploader.draws.get(0)));

        BufferUploader.draws.clear();
        // A 16x16 texture with a 4-pixel border gives nine quads. Each corner covers 4/16 = 0.25
        // of the texture, and the centre stretches from 14..36 by 24..56, which is the rectangle
        // inset by 4 on every side.
        new WidgetSprites(ON, OFF).nineSliced(16, 16, 4).blit(graphics, true, false, 10, 20, 30, 40);
        assertEquals(9, BufferUploader.draws.size());
        assertArrayEquals(new float[]{10, 20, 14, 24, 0, 0, 0.25f, 0.25f}, rect(BufferUploader.draws.get(0)));
        assertArrayEquals(new float[]{14, 24, 36, 56, 0.25f, 0.25f, 0.75f, 0.75f}, rect(BufferUploader.draws.get(4)));
        assertArrayEquals(new float[]{36, 56, 40, 60, 0.75f, 0.75f, 1, 1}, rect(BufferUploader.draws.get(8)));

        BufferUploader.draws.clear();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        new WidgetSprites(ON, OFF).blit(graphics, true, false, 0, 0, 8, 8, 0x80FF0000);
        // The ARGB tint becomes the shader colour during the draw: 0x80 alpha gives 128/255, and
        // 0xFF red gives 1.
        assertArrayEquals(new float[]{1, 0, 0, 128 / 255f}, BufferUploader.draws.get(0).shaderColor(), 1e-6f);
        // The shader colour is reset to white after the tinted blit.
        assertArrayEquals(new float[]{1, 1, 1, 1}, RenderSystem.getShaderColor());

        new WidgetSprites(ON, OFF).blit(graphics, true, false, 0, 0, 0, 8);
        // A zero width draws nothing; the single draw left is the tinted one, since draws was not
        // cleared.
        assertEquals(1, BufferUploader.draws.size());
    }
}
