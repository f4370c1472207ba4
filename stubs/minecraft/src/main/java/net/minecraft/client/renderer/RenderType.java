// Stand-in for Minecraft 1.20.1's RenderType: the block layers as named singletons that set up their GL state around a draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("textures/atlas/blocks.png");
    private static final RenderType SOLID = new RenderType("solid", false);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", false);
    private static final RenderType CUTOUT = new RenderType("cutout", false);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", true);
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", true);

    private final String name;
    private final boolean translucent;

    private RenderType(String name, boolean translucent) {
        this.name = name;
        this.translucent = translucent;
    }

    public static RenderType solid() { return SOLID; }

    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }

    public static RenderType cutout() { return CUTOUT; }

    public static RenderType translucent() { return TRANSLUCENT; }

    public static RenderType translucentMovingBlock() { return TRANSLUCENT_MOVING_BLOCK; }

    /** The block shader and atlas, depth test, and translucent blending or none. */
    public void setupRenderState() {
        // Every layer uses the block shader here and no lightmap is set up; vanilla gives each
        // layer its own rendertype shader and turns the lightmap on.
        RenderSystem.setShader(GameRenderer::getBlockShader);
        RenderSystem.setShaderTexture(0, BLOCK_ATLAS);
        RenderSystem.enableDepthTest();
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        } else {
            RenderSystem.disableBlend();
        }
    }

    public void clearRenderState() {
        RenderSystem.disableDepthTest();
        if (translucent) {
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    @Override
    public String toString() { return "RenderType[" + name + "]"; }
}
