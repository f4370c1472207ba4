package net.lannetra.coolcatcanvas.internal.client.viewport;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.lannetra.coolcatcanvas.api.client.viewport.SceneViewport;
import net.lannetra.coolcatcanvas.api.client.vfx.GhostBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders each {@link SceneViewport} into a render target of its own. */
public final class SceneViewportManager {
    private static final Map<SceneViewport, TextureTarget> TARGETS = new WeakHashMap<>();
    /** Lightmap value for full sky and block light. */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final float FOV_DEGREES = 30f;

    private SceneViewportManager() {
    }

    /** The colour texture of the viewport's last rendered picture, or -1 while there is none. */
    public static int textureId(SceneViewport viewport) {
        TextureTarget target = TARGETS.get(viewport);
        return target == null ? -1 : target.getColorTextureId();
    }

    /**
     * Renders the blocks, seen from the viewport's camera and untinted, into its target, puts back the
     * GUI's shader colour and item lights and binds the main target again. An empty scene releases
     * the target, so there is nothing to show.
     */
    public static void render(SceneViewport viewport) {
        if (viewport.blocks().isEmpty()) {
            TextureTarget old = TARGETS.remove(viewport);
            if (old != null) {
                old.destroyBuffers();
            }
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        TextureTarget target = TARGETS.computeIfAbsent(viewport, view -> {
            TextureTarget made = new TextureTarget(view.width(), view.height(), true, Minecraft.ON_OSX);
            made.setClearColor(0, 0, 0, 0);
            return made;
        });
        target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);
        // The scene is drawn untinted, so the widget's blit applies the GUI's shader colour only once.
        float[] tint = RenderSystem.getShaderColor().clone();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // The camera looks at the centre of the blocks' bounds from far enough to see them all, across
        // the narrower of the two fields of view.
        Vector3f min = new Vector3f(Float.MAX_VALUE);
        Vector3f max = new Vector3f(-Float.MAX_VALUE);
        for (GhostBlocks.Placed block : viewport.blocks()) {
            min.min(new Vector3f(block.pos().getX(), block.pos().getY(), block.pos().getZ()));
            max.max(new Vector3f(block.pos().getX() + 1, block.pos().getY() + 1, block.pos().getZ() + 1));
        }
        Vector3f centre = new Vector3f(min).add(max).mul(0.5f);
        float distance = max.distance(min) / 2f / (float) Math.tan(Math.toRadians(FOV_DEGREES / 2)) / viewport.zoom()
                / Math.min(1f, (float) viewport.width() / viewport.height());

        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f().setPerspective((float) Math.toRadians(FOV_DEGREES),
                (float) viewport.width() / viewport.height(), 0.05f, distance * 4f), VertexSorting.DISTANCE_TO_ORIGIN);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.pushPose();
        modelView.last().pose().identity();
        modelView.last().normal().identity();
        RenderSystem.applyModelViewMatrix();

        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.XP.rotationDegrees(viewport.pitch()));
        pose.mulPose(Axis.YP.rotationDegrees(viewport.yaw()));
        // The lights turn with the camera but do not move with it.
        Lighting.setupLevel(new Matrix4f(pose.last().pose()));
        pose.last().pose().translateLocal(0f, 0f, -distance);
        pose.translate(-centre.x, -centre.y, -centre.z);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (GhostBlocks.Placed block : viewport.blocks()) {
            pose.pushPose();
            pose.translate(block.pos().getX(), block.pos().getY(), block.pos().getZ());
            minecraft.getBlockRenderer().renderSingleBlock(block.state(), pose, buffers, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        buffers.endBatch();

        modelView.popPose();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        RenderSystem.setShaderColor(tint[0], tint[1], tint[2], tint[3]);
        Lighting.setupFor3DItems();
        minecraft.getMainRenderTarget().bindWrite(true);
    }
}
