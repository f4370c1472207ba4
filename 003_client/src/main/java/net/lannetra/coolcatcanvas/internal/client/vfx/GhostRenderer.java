package net.lannetra.coolcatcanvas.internal.client.vfx;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.lannetra.coolcatcanvas.api.client.vfx.GhostBlocks;
import net.lannetra.coolcatcanvas.internal.client.effect.ShaderProgram;
import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws ghost blocks as block models. The blocks are rendered into an offscreen buffer,
 * then composited once, so layered geometry never stacks alpha.
 */
public final class GhostRenderer {

    /** Block scale when shown through walls, and otherwise. */
    private static final float GROW = 1.02f;
    /**
     * Both scales apply about the block centre. At 1.02 each face moves out by 0.01; at 0.998 each
     * face moves in by 0.001.
     */
    private static final float SHRINK = 0.998f;
    /**
     * Packed light with both the block and sky halves at their maximum, so ghosts ignore the
     * world's lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final float LIGHT_STRENGTH = 10.0f;

    private static final ResourceLocation VERTEX_SHADER = CoolCatCanvas.rl("post/screenquad");
    private static final ResourceLocation FRAGMENT_SHADER = CoolCatCanvas.rl("core/ghost");

    private static final Map<GhostBlocks.Show, ShaderProgram> PROGRAMS = new EnumMap<>(GhostBlocks.Show.class);
    private static boolean failed;
    private static @Nullable TextureTarget target;

    /** A second copy of the world depth, sampled read-only while compositing. */
    private static @Nullable TextureTarget worldDepth;

    private GhostRenderer() {
    }

    /** Nothing is cached, so there is nothing to clear. */
    public static void clearModels() {
    }

    public static void close() {
        PROGRAMS.values().forEach(ShaderProgram::close);
        PROGRAMS.clear();
        // Resetting the flag lets the next draw try compiling again.
        failed = false;
    }

    public static void draw(Collection<GhostBlocks.Placed> blocks, int color, GhostBlocks.Show show, boolean face) {
        // The top byte is alpha, so a colour such as 0x00FFFFFF draws nothing.
        if (blocks.isEmpty() || (color >>> 24) == 0) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        ShaderProgram program = program(show);
        if (program == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        RenderTarget main = minecraft.getMainRenderTarget();
        TextureTarget ghosts = target(main);

        // Blocks shown through walls are drawn slightly larger, otherwise slightly smaller.
        float scale = show == GhostBlocks.Show.THROUGH_WALLS ? GROW : SHRINK;
        drawBlocks(minecraft, ghosts, blocks, scale, face);
        composite(main, ghosts, program, color);
    }

    private static void drawBlocks(Minecraft minecraft, TextureTarget ghosts,
                                   Collection<GhostBlocks.Placed> blocks, float scale, boolean face) {
        // Each draw starts from a transparent buffer, so earlier ghosts do not linger.
        ghosts.clear(Minecraft.ON_OSX);
        ghosts.bindWrite(true);

        // Blocks render in a camera-relative view with only the camera rotation applied.
        Camera camera = minecraft.gameRenderer.getMainCamera();
        Vec3 eye = camera.getPosition();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        // The conjugate of the camera rotation is its inverse. Translation is left out here and
        // applied per block instead.
        modelView.mul(new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf())));
        RenderSystem.applyModelViewMatrix();
        try {
            if (face) {
                // Vanilla's directional lighting.
                Lighting.setupLevel();
            } else {
                // Two opposite diagonal lights of equal strength for flat shading.
                float strength = LIGHT_STRENGTH / (float) Math.sqrt(3.0);
                RenderSystem.setShaderLights(
                        new Vector3f(strength, strength, strength),
                        new Vector3f(-strength, -strength, -strength));
            }
            MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
            PoseStack pose = new PoseStack();
            for (GhostBlocks.Placed block : blocks) {
                pose.pushPose();
                // The block-minus-eye offset is worked out in double before it reaches the float
                // pose. The translate, scale and translate back make the scale act about the block
                // centre.
                pose.translate(
                        block.pos().getX() - eye.x + 0.5,
                        block.pos().getY() - eye.y + 0.5,
                        block.pos().getZ() - eye.z + 0.5);
                pose.scale(scale, scale, scale);
                pose.translate(-0.5f, -0.5f, -0.5f);
                minecraft.getBlockRenderer().renderSingleBlock(
                        block.state(), pose, buffers, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                pose.popPose();
            }
            // The batch must be flushed while the ghost target is bound and the camera view is
            // still applied. The finally block undoes both.
            buffers.endBatch();
        } finally {
            // Level lighting is restored in both branches, even if rendering throws.
            Lighting.setupLevel();
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    private static void composite(RenderTarget main, TextureTarget ghosts, ShaderProgram program, int color) {
        TextureTarget depth = worldDepth(main);
        // The world depth is copied every draw, so the shader compares against this frame's depth
        // without sampling the target it writes to.
        depth.copyDepthFrom(main);
        main.bindWrite(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The quad must neither be depth-tested nor write depth. Occlusion is decided in the
        // shader from the two depth samplers.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        program.use();
        RenderSystem.activeTexture(GlConst.GL_TEXTURE0);
        RenderSystem.bindTexture(ghosts.getColorTextureId());
        RenderSystem.activeTexture(GlConst.GL_TEXTURE1);
        RenderSystem.bindTexture(ghosts.getDepthTextureId());
        RenderSystem.activeTexture(GlConst.GL_TEXTURE2);
        RenderSystem.bindTexture(depth.getDepthTextureId());
        program.setSampler("GhostSampler", 0);
        program.setSampler("GhostDepthSampler", 1);
        program.setSampler("DepthSampler", 2);
        // The colour is unpacked as ARGB. For example, 0x80FF0000 gives (1, 0, 0, about 0.5).
        program.setVec4("ColorModulator",
                ((color >> 16) & 0xFF) / 255.0f,
                ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f,
                (color >>> 24) / 255.0f);
        // An orthographic projection over the whole screen for the full-screen quad.
        program.setMatrix("ProjMat", new Matrix4f().setOrtho(
                0.0f, (float) main.width, 0.0f, (float) main.height, 0.1f, 1000.0f));
        program.setVec2("OutSize", main.width, main.height);

        BufferBuilder builder =
                Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        builder.addVertex(0, 0, 500);
        builder.addVertex(main.width, 0, 500);
        builder.addVertex(main.width, main.height, 500);
        builder.addVertex(0, main.height, 500);
        BufferUploader.draw(builder.buildOrThrow());

        // Unbind the sampled textures so later passes don't pick them up.
        for (int unit = 2; unit >= 0; unit--) {
            RenderSystem.activeTexture(GlConst.GL_TEXTURE0 + unit);
            RenderSystem.bindTexture(0);
        }
        ShaderProgram.release();

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static @Nullable ShaderProgram program(GhostBlocks.Show show) {
        ShaderProgram program = PROGRAMS.get(show);
        // A single failure stops compiling for every mode until close(). After that, each draw
        // returns early.
        if (program == null && !failed) {
            try {
                program = ShaderProgram.compile(
                        Minecraft.getInstance().getResourceManager(),
                        VERTEX_SHADER, FRAGMENT_SHADER,
                        List.of("GHOST_MODE " + show.ordinal()),
                        List.of("Position"));
                PROGRAMS.put(show, program);
            } catch (IOException e) {
                CoolCatCanvas.LOGGER.error("Couldn't compile the ghost blocks shader", e);
                failed = true;
                return null;
            }
        }
        return program;
    }

    private static TextureTarget target(RenderTarget main) {
        if (target == null) {
            // The target has a depth buffer, which the composite samples. Its clear colour has
            // zero alpha, so pixels with no block stay invisible.
            target = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
            target.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else if (target.width != main.width || target.height != main.height) {
            // The size follows the main target, so the composite samples match screen pixels one
            // to one.
            target.resize(main.width, main.height, Minecraft.ON_OSX);
        }
        return target;
    }

    private static TextureTarget worldDepth(RenderTarget main) {
        if (worldDepth == null) {
            worldDepth = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        } else if (worldDepth.width != main.width || worldDepth.height != main.height) {
            worldDepth.resize(main.width, main.height, Minecraft.ON_OSX);
        }
        return worldDepth;
    }
}
