package net.lannetra.coolcatcanvas.internal.client.vfx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lannetra.coolcatcanvas.api.client.vfx.GhostBlocks;
import net.lannetra.coolcatcanvas.internal.client.render.CanvasProgram;
import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.internal.platform.ClientServices;
import net.minecraft.Util;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import com.mojang.blaze3d.platform.Lighting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Camera;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.RandomSource;
import com.mojang.blaze3d.pipeline.TextureTarget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import com.mojang.math.Axis;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * Draws {@code GhostBlocks} groups into an off-screen target and composites them over the scene
 * with a full-screen shader pass (see {@code shaders/core/ghost.fsh}).
 *
 * <p>World-lit blocks are captured once with an identity pose and positioned with the pose stack
 * when drawn.
 */
public final class GhostRenderer {

    /** Scale of a ghost shown through walls, slightly larger than the real block. */
    private static final float GROW = 1.02F;

    // Scale of a ghost in the remaining show modes, slightly smaller than the real block.
    private static final float SHRINK = 0.998F;
    /** Scale around the camera that pulls an over-the-block ghost slightly toward the eye. */
    private static final float TOWARD_CAMERA = 0.997F;

    /** How long a captured lit model is reused before it is tessellated again. */
    private static final long LIT_MILLIS = 500;
    /** How long a captured model is kept after it was last drawn. */
    private static final long FORGET_MILLIS = 2000;

    /** Lightmap value for full sky and block light. */
    private static final int FULL_BRIGHT = 0xF000F0;

    /** Length of the shader light vectors in the {@code BRIGHT} light mode. */
    private static final float LIGHT_STRENGTH = 10f;

    private static final ResourceLocation VERTEX_SHADER = new ResourceLocation("minecraft", "shaders/program/sobel.vsh");
    private static final ResourceLocation FRAGMENT_SHADER = CoolCatCanvas.rl("shaders/core/ghost.fsh");

    /**
     * Compiled programs, by a key built from the shader and show mode.
     */
    private static final Map<String, CanvasProgram> PROGRAMS = new HashMap<>();
    /** Keys of programs that failed to compile; never retried. */
    private static final Set<String> FAILED = new HashSet<>();

    /** The captured lit model of each block, by position — see {@link #lit}. */
    private static final Map<Long, LitBlock> LIT = new HashMap<>();

    private static final Capture CAPTURE = new Capture();
    /**
     * A shared random source passed to every world tessellation.
     */
    private static final RandomSource RANDOM = RandomSource.create();
     /** When {@link #LIT} was last swept. */
    private static long lastSwept;
    /** The smooth-lighting setting {@link #LIT} was built under; it is cleared when that changes. */
    private static boolean litSmooth;

    private static @Nullable TextureTarget target;
    /**
     * A copy of the scene depth that the composite reads as {@code DepthSampler}.
     */
    private static @Nullable TextureTarget worldDepth;

    private GhostRenderer() {}

    /** Drops the captured models. */
    public static void clearModels() {
        LIT.clear();
    }

    /** Releases the compiled shader programs and forgets the ones that failed. */
    public static void close() {
        PROGRAMS.values().forEach(CanvasProgram::close);
        PROGRAMS.clear();
        FAILED.clear();
    }

    /** Draws the blocks over the scene. Must run on the render thread, against the main target. */
    public static void draw(Collection<GhostBlocks.Placed> blocks, int argb, GhostBlocks.Show show, GhostBlocks.Light light) {
        // A colour with zero alpha draws nothing, so no work is done.
        if (blocks.isEmpty() || (argb >>> 24) == 0) return;
        RenderSystem.assertOnRenderThread();

        final CanvasProgram program = program(show, false);
        if (program == null) return;

        final Minecraft minecraft = Minecraft.getInstance();
        final RenderTarget main = minecraft.getMainRenderTarget();
        final TextureTarget ghosts = target(main);

        drawBlocks(minecraft, ghosts, List.of(blocks), null, size(show), toward(show), light);

        composite(main, ghosts, program, argb);
    }

    /**
     * Draws the blocks full bright, with vanilla's directional light when {@code face} is set and
     * flat otherwise.
     */
    public static void draw(Collection<GhostBlocks.Placed> blocks, int color, GhostBlocks.Show show, boolean face) {
        draw(blocks, color, show, face ? GhostBlocks.Light.SHADED : GhostBlocks.Light.BRIGHT);
    }

    /**
     * Draws several groups' blocks. When every visible block is world lit from solid captured
     * layers, all groups share one capture and one composite, each tinted by its own colour;
     * otherwise each group is drawn on its own.
     */
    public static void draw(List<? extends Collection<GhostBlocks.Placed>> groups, int[] argbs, GhostBlocks.Show show, GhostBlocks.Light light) {
        RenderSystem.assertOnRenderThread();

        boolean any = false;
        for (int group = 0; group < groups.size(); group++) {
            // argbs must have at least as many entries as groups. A group counts only when it is
            // non-empty and not fully transparent.
            any |= !groups.get(group).isEmpty() && (argbs[group] >>> 24) != 0;
        }
        if (!any) return;

        final Minecraft minecraft = Minecraft.getInstance();

        if (light == GhostBlocks.Light.WORLD && minecraft.level != null && allSolid(minecraft.level, groups, argbs)) {
            final CanvasProgram program = program(show, true);
            if (program == null) return;

            final RenderTarget main = minecraft.getMainRenderTarget();
            final TextureTarget ghosts = target(main);

            drawBlocks(minecraft, ghosts, groups, argbs, size(show), toward(show), light);
            // The tint is already multiplied into each vertex, so the composite gets -1 (opaque
            // white) and its ColorModulator leaves colours unchanged.
            composite(main, ghosts, program, -1);
        } else {
            for (int group = 0; group < groups.size(); group++) {
                // Fallback: each group gets its own capture and composite.
                draw(groups.get(group), argbs[group], show, light);
            }
        }

    }

    /**
     * Draws the blocks and composites them over the scene through a custom effect fragment
     * shader, {@code shader}, with an optional {@code texture} and up to sixteen {@code params}.
     *
     * <p>The same pipeline as {@link #draw(Collection, int, GhostBlocks.Show, GhostBlocks.Light)},
     * except the composite also hands the shader the inverse view-projection and the camera.
     */
    public static void drawEffect(Collection<GhostBlocks.Placed> blocks, GhostBlocks.Show show, GhostBlocks.Light light, ResourceLocation shader, @Nullable ResourceLocation texture, float[] params) {
        if (blocks.isEmpty()) return;
        RenderSystem.assertOnRenderThread();

        final CanvasProgram program = effectProgram(show, shader);
        if (program == null) return;

        final Minecraft minecraft = Minecraft.getInstance();
        final RenderTarget main = minecraft.getMainRenderTarget();
        final TextureTarget ghosts = target(main);
        // Computed once so block drawing and the composite use the same value.
        final float toward = toward(show);

        drawBlocks(minecraft, ghosts, List.of(blocks), null, size(show), toward, light);
        effectComposite(minecraft, main, ghosts, program, texture, params, toward);
    }

    /** The scale of a block's ghost for the show mode. */
    private static float size(GhostBlocks.Show show) {
        return show == GhostBlocks.Show.THROUGH_WALLS ? GROW
                : show == GhostBlocks.Show.OVER_BLOCK ? 1f
                : SHRINK;
    }

    /** The scale around the camera that pulls the ghosts toward the viewer. */
    private static float toward(GhostBlocks.Show show) {
        return show == GhostBlocks.Show.OVER_BLOCK ? TOWARD_CAMERA : 1f;
    }

    /**
     * Whether every visible block renders as a model whose captured layers are all solid — the
     * condition for drawing all groups in one pass with {@link GhostBlocks.Light#WORLD world light}.
     */
    private static boolean allSolid(ClientLevel level, List<? extends Collection<GhostBlocks.Placed>> groups, int[] argbs) {
        final long now = Util.getMillis();
        checkSmooth();

        for (int group = 0; group < groups.size(); group++) {
            if ((argbs[group] >>> 24) == 0) continue;
            for (GhostBlocks.Placed block : groups.get(group)) {
                if (block.state().getRenderShape() != RenderShape.MODEL) return false;
                // This builds or refreshes the captures as a side effect, so the drawBlocks call
                // that follows reuses them unless they are LIT_MILLIS old.
                LitBlock lit = lit(level, block, now);
                for (Map.Entry<RenderType, IntArrayList> layer : lit.layers.entrySet()) {
                    // Any non-empty layer other than solid disqualifies the shared pass. Empty
                    // lists left from earlier captures do not count.
                    if (!layer.getValue().isEmpty() && layer.getKey() != RenderType.solid()) return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the captured models when the smooth-lighting setting changes, since they were
     * tessellated under the old one.
     */
    private static void checkSmooth() {
        // The captures hold lighting tessellated under one setting, so a change invalidates them
        // all.
        boolean smooth = Minecraft.useAmbientOcclusion();
        if (smooth != litSmooth) {
            litSmooth = smooth;
            LIT.clear();
        }
    }

    private static final class LitBlock {
        private BlockState state;
        /** Distinguishes an empty capture from no capture at all. */
        private boolean built;
        private long builtAt;
        private long drawnAt;
        private final Map<RenderType, IntArrayList> layers = new LinkedHashMap<>();

        private LitBlock(BlockState state) {
            this.state = state;
        }
    }

    /**
     * Draws every block's ghost into {@code ghosts}, positioned relative to the camera, with the
     * camera's rotation applied to the model-view stack.
     */
    private static void drawBlocks(Minecraft minecraft, TextureTarget ghosts, List<? extends Collection<GhostBlocks.Placed>> groups, int @Nullable [] argbs, float size, float toward, GhostBlocks.Light light) {
        // Cleared before binding, so ghosts from an earlier draw never remain.
        ghosts.clear(Minecraft.ON_OSX);
        ghosts.bindWrite(true);

        final Camera camera = minecraft.gameRenderer.getMainCamera();
        final Vec3 eye = camera.getPosition();

        final PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.pushPose();
        modelView.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
        // Yaw is offset by 180 degrees. The same rotation is rebuilt in effectComposite and must
        // stay in step with this one.
        modelView.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));
        RenderSystem.applyModelViewMatrix();

        try {
            if (light == GhostBlocks.Light.BRIGHT) {
                // Dividing by the square root of 3 gives (s, s, s) a length of LIGHT_STRENGTH: 10
                // / 1.732 ≈ 5.77 per axis.
                float strength = LIGHT_STRENGTH / (float) Math.sqrt(3.0);
                RenderSystem.setShaderLights(
                        new Vector3f(strength, strength, strength),
                        new Vector3f(-strength, -strength, -strength));
            } else {
                // The camera's rotation is on the model-view only, so the blocks' normals stay in
                // world space, and the lights must too.
                Lighting.setupLevel(new Matrix4f());
            }

            final ClientLevel level = light == GhostBlocks.Light.WORLD ? minecraft.level : null;

            final MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
            final PoseStack pose = new PoseStack();
            // Camera-relative positions are scaled about the eye. With TOWARD_CAMERA 0.997, a
            // vertex 10 blocks away lands at 9.97.
            pose.scale(toward, toward, toward);

            long now = Util.getMillis();
            if (level != null) {
                // Drop captures made under another lighting setting or no longer drawn.
                checkSmooth();
                // Sweeping and the smooth-lighting check run only for world light, the only mode
                // that fills LIT.
                sweep(now);
            }

            for (int group = 0; group < groups.size(); group++) {
                // A single-group draw passes null argbs. Captured vertices are then drawn
                // untinted, and the group's colour is applied once in the composite instead.
                int argb = argbs == null ? 0xFFFFFFFF : argbs[group];
                if ((argb >>> 24) == 0) continue;
                for (GhostBlocks.Placed block : groups.get(group)) {
                    pose.pushPose();
                    // Translating to the block centre, scaling, then moving back by half a block
                    // scales around the centre. For example, GROW 1.02 makes the unit cube span
                    // -0.01 to 1.01.
                    pose.translate(block.pos().getX() - eye.x + 0.5, block.pos().getY() - eye.y + 0.5, block.pos().getZ() - eye.z + 0.5);
                    pose.scale(size, size, size);
                    pose.translate(-0.5f, -0.5f, -0.5f);
                    if (level != null && block.state().getRenderShape() == RenderShape.MODEL) {
                        draw(lit(level, block, now), pose, buffers, argbs == null ? -1 : argb);
                    } else {
                        // Non-captured blocks take the world light at their position in
                        // world-light mode, and full brightness otherwise.
                        final int lightCoords = level != null ? LevelRenderer.getLightColor(level, block.pos()) : FULL_BRIGHT;
                        minecraft.getBlockRenderer().renderSingleBlock(block.state(), pose, buffers, lightCoords, OverlayTexture.NO_OVERLAY);
                    }
                    pose.popPose();
                }
            }
            // Flushes while ghosts is still bound and the rotated model-view is still applied.
            // Ending the batch after the finally would draw with the restored matrix.
            buffers.endBatch();
        } finally {
            // Runs even if drawing threw. It recomputes the shader lights from the rotated pose,
            // replacing the BRIGHT lights, before the pose is popped.
            Lighting.setupLevel(modelView.last().pose());
            modelView.popPose();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /**
     * The block's lit model, captured through {@link ClientServices#tesselateWorldBlock} and reused
     * until the block state changes or the capture is {@link #LIT_MILLIS} old.
     */
    private static LitBlock lit(ClientLevel level, GhostBlocks.Placed block, long now) {
        // Keyed by the packed position. The state is also set here so a new entry starts with the
        // block's current state.
        LitBlock lit = LIT.computeIfAbsent(block.pos().asLong(), position -> new LitBlock(block.state()));
        lit.drawnAt = now;
        // Rebuilt when the state is a different object, when nothing was built yet, or when the
        // capture is at least 500 ms old. A capture built at 1000 is reused through 1499 and
        // rebuilt at 1500.
        if (lit.state != block.state() || !lit.built || now - lit.builtAt >= LIT_MILLIS) {
            lit.state = block.state();
            lit.built = true;
            lit.builtAt = now;
            // Each layer's list is emptied rather than removed, so its storage is reused. A layer
            // that gets no vertices this time stays as an empty list, which both the drawing loop
            // and allSolid skip.
            lit.layers.values().forEach(IntArrayList::clear);

            // The single shared CAPTURE is pointed at one layer's list at a time, so captures must
            // not overlap. That holds only because this runs on the render thread. With a fresh
            // identity pose the vertices are recorded in the block's own unit space, and
            // drawBlocks positions them later.
            ClientServices.get().tesselateWorldBlock(level, block.state(), block.pos(), new PoseStack(),
                    layer -> CAPTURE.into(lit.layers.computeIfAbsent(layer, type -> new IntArrayList())),
                    RANDOM);
        }

        return lit;
    }

    /** Reused to transform one vertex at a time. */
    private static final Vector4f POSITION = new Vector4f();
    /**
     * Shared scratch vectors, so draw() must not run on two threads at once.
     */
    private static final Vector3f NORMAL = new Vector3f();

    /**
     * Draws one captured model through {@code pose}, its colours multiplied by {@code tint}.
     */
    private static void draw(LitBlock lit, PoseStack pose, MultiBufferSource buffers, int tint) {
        Matrix4f matrix = pose.last().pose();
        Matrix3f normals = pose.last().normal();

        // Alpha uses an unsigned shift so 0xFF reads as 255 rather than a negative value. The
        // colour channels are masked after a signed shift.
        float tintA = (tint >>> 24) / 255.0F;
        float tintR = ((tint >> 16) & 0xFF) / 255.0F;
        float tintG = ((tint >> 8) & 0xFF) / 255.0F;
        float tintB = (tint & 0xFF) / 255.0F;

        for (Map.Entry<RenderType, IntArrayList> layer : lit.layers.entrySet()) {
            IntArrayList data = layer.getValue();
            if (data.isEmpty()) continue;

            VertexConsumer consumer = buffers.getBuffer(ghostLayer(layer.getKey()));
            int[] vertices = data.elements();
            // Bounded by size(), not by the length of the backing array from elements(), which can
            // be longer. A trailing partial vertex of fewer than STRIDE ints is never read.
            for (int base = 0; base + Capture.STRIDE <= data.size(); base += Capture.STRIDE) {
                POSITION.set(
                        Float.intBitsToFloat(vertices[base]),
                        Float.intBitsToFloat(vertices[base + 1]),
                        Float.intBitsToFloat(vertices[base + 2]), 1.0F).mul(matrix);
                // Normals go through the normal matrix without translation. Positions use w = 1 so
                // the translation applies.
                NORMAL.set(
                        Float.intBitsToFloat(vertices[base + 7]),
                        Float.intBitsToFloat(vertices[base + 8]),
                        Float.intBitsToFloat(vertices[base + 9])).mul(normals);

                int color = vertices[base + 3];
                consumer.vertex(POSITION.x(), POSITION.y(), POSITION.z(),
                        (((color >> 16) & 0xFF) / 255.0F) * tintR,
                        (((color >> 8) & 0xFF) / 255.0F) * tintG,
                        ((color & 0xFF) / 255.0F) * tintB,
                        (color >>> 24) / 255.0F * tintA,
                        Float.intBitsToFloat(vertices[base + 4]),
                        Float.intBitsToFloat(vertices[base + 5]),
                        OverlayTexture.NO_OVERLAY,
                        vertices[base + 6],
                        NORMAL.x(), NORMAL.y(), NORMAL.z());
            }
        }
    }

    /**
     * The layer a captured layer is redrawn in: the solid and two cutout layers keep their own,
     * the translucent layer without shader transparency gets a translucent replacement, and
     * everything else is drawn as cutout.
     */
    private static RenderType ghostLayer(RenderType layer) {
        // Solid and the two cutout layers are kept as they are. Only translucent without shader
        // transparency gets a translucent replacement; everything else becomes cutout.
        if (layer == RenderType.solid() || layer == RenderType.cutout() || layer == RenderType.cutoutMipped()) {
            return layer;
        } else if (layer == RenderType.translucent() && !Minecraft.useShaderTransparency()) {
            return RenderType.translucentMovingBlock();
        } else {
            return RenderType.cutout();
        }
    }

    /** Drops captures not drawn for {@link #FORGET_MILLIS}, checking at most once a second. */
    private static void sweep(long now) {
        // At most one sweep per 1000 ms. An entry goes once it has not been drawn for more than
        // 2000 ms.
        if (now - lastSwept < 1000) return;
        lastSwept = now;
        LIT.values().removeIf(lit -> now - lit.drawnAt > FORGET_MILLIS);
    }

    /**
     * Records each vertex as {@link #STRIDE} ints: position, packed ARGB colour, texture
     * coordinates, packed light and normal.
     */
    private static final class Capture implements VertexConsumer {
        /** Ints per captured vertex. */
        static final int STRIDE = 10;

        private IntArrayList into = new IntArrayList();
        private float x, y, z;
        private float u, v;
        private float nx, ny, nz;
        private int color = 0xFFFFFFFF;
        /** Packed light, {@code u | v << 16}. */
        private int light;

        private Capture into(IntArrayList into) {
            this.into = into;
            return this;
        }

        public VertexConsumer vertex(double x, double y, double z) {
            this.x = (float) x;
            this.y = (float) y;
            this.z = (float) z;
            return this;
        }

        @Override
        public VertexConsumer color(int red, int green, int blue, int alpha) {
            // Packed as ARGB, the layout draw() unpacks.
            this.color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
            return this;
        }

        @Override
        public VertexConsumer uv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        /**
         * Overlay coordinates are not recorded. Drawing always writes the constant overlay
         * instead.
         */
        public VertexConsumer overlayCoords(int u, int v) {
            return this;
        }

        public VertexConsumer uv2(int u, int v) {
            this.light = (u & 0xFFFF) | ((v & 0xFFFF) << 16);
            return this;
        }

        public VertexConsumer normal(float x, float y, float z) {
            this.nx = x;
            this.ny = y;
            this.nz = z;
            return this;
        }

        @Override
        public void endVertex() {
            into.add(Float.floatToRawIntBits(x));
            into.add(Float.floatToRawIntBits(y));
            into.add(Float.floatToRawIntBits(z));
            into.add(color);
            into.add(Float.floatToRawIntBits(u));
            into.add(Float.floatToRawIntBits(v));
            into.add(light);
            into.add(Float.floatToRawIntBits(nx));
            into.add(Float.floatToRawIntBits(ny));
            into.add(Float.floatToRawIntBits(nz));
            // A vertex that sets no colour is recorded as opaque white.
            color = 0xFFFFFFFF;
        }

        @Override
        public void vertex(float x, float y, float z, float red, float green, float blue, float alpha, float u,
                                 float v, int overlay, int light, float normalX, float normalY, float normalZ) {
            vertex(x, y, z);
            // The float-to-int cast truncates, e.g. 0.999 × 255 = 254.7 becomes 254.
            color((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
            uv(u, v);
            // Splits packed light into its low and high 16 bits, which uv2 packs back the
            // same way, so the value round-trips.
            uv2(light & 0xFFFF, light >> 16 & 0xFFFF);
            normal(normalX, normalY, normalZ);
            endVertex();
        }

        public void defaultColor(int red, int green, int blue, int alpha) {
        }

        public void unsetDefaultColor() {
        }
    }

    /**
     * Composites the ghosts over the scene with {@code program}. The main target's depth is
     * copied to {@link #worldDepth} for the shader to read.
     */
    private static void composite(RenderTarget main, TextureTarget ghosts, CanvasProgram program, int argb) {
        TextureTarget depth = worldDepth(main);
        // The composite draws into main, so the shader reads the scene depth from this copy rather
        // than from main's own depth texture.
        depth.copyDepthFrom(main);
        main.bindWrite(true);

        beginFullScreen();
        program.use();

        bind(0, ghosts.getColorTextureId());
        bind(1, ghosts.getDepthTextureId());
        bind(2, depth.getDepthTextureId());
        program.setInt("GhostSampler", 0);
        program.setInt("GhostDepthSampler", 1);
        program.setInt("DepthSampler", 2);
        program.setVec4("ColorModulator",
                ((argb >> 16) & 0xFF) / 255.0F,
                ((argb >> 8) & 0xFF) / 255.0F,
                (argb & 0xFF) / 255.0F,
                (argb >>> 24) / 255.0F);

        fullScreen(main, program);
        // Must match the highest unit bound above: 2 here, 3 in effectComposite.
        endFullScreen(2);
    }

    /**
     * Composites the ghosts over the scene through an effect shader, handing it the inverse
     * view-projection, the camera position and the effect's parameters.
     */
    private static void effectComposite(Minecraft minecraft, RenderTarget main, TextureTarget ghosts, CanvasProgram program, @Nullable ResourceLocation texture, float[] params, float toward) {
        final Camera camera = minecraft.gameRenderer.getMainCamera();
        final Matrix4f view = new Matrix4f()
                .rotation(Axis.XP.rotationDegrees(camera.getXRot()))
                .rotate(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));
        // The view has rotation only, so reconstructed positions are relative to the camera. The
        // eye position is passed separately in GhostCamera.
        final Matrix4f inverse = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(view).invert();
        final Vec3 eye = camera.getPosition();

        // Without a texture of its own, the effect samples the ghost colour.
        int effectTexture = texture != null
                ? minecraft.getTextureManager().getTexture(texture).getId()
                : ghosts.getColorTextureId();

        TextureTarget depth = worldDepth(main);
        depth.copyDepthFrom(main);
        main.bindWrite(true);

        beginFullScreen();
        program.use();

        bind(0, ghosts.getColorTextureId());
        bind(1, ghosts.getDepthTextureId());
        bind(2, depth.getDepthTextureId());
        bind(3, effectTexture);
        // bind() left unit 3 active, so these parameters apply only to the effect's own texture
        // and never to the ghost colour texture.
        if (texture != null) {
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        }
        program.setInt("GhostSampler", 0);
        program.setInt("GhostDepthSampler", 1);
        program.setInt("DepthSampler", 2);
        program.setInt("EffectSampler", 3);
        // The effect shader supplies its own colour.
        program.setVec4("ColorModulator", 1, 1, 1, 1);

        // Lets the shader reconstruct world positions from depth.
        program.setMat4("GhostInverseViewProjection", inverse);
        // The w component carries the toward-camera scale, so the shader can account for the pull
        // applied when drawing.
        program.setVec4("GhostCamera", (float) eye.x, (float) eye.y, (float) eye.z, toward);

        // Sixteen parameters in four vec4s; missing ones are zero.
        for (int vector = 0; vector < 4; vector++) {
            // Parameters beyond the sixteenth are ignored.
            program.setVec4("GhostParams" + vector,
                    param(params, vector * 4), param(params, vector * 4 + 1),
                    param(params, vector * 4 + 2), param(params, vector * 4 + 3));
        }

        fullScreen(main, program);
        endFullScreen(3);
    }

    private static float param(float[] params, int index) {
        return index < params.length ? params[index] : 0;
    }

    /** Binds {@code texture} to the given sampler unit, which the shader reads by sampler index. */
    private static void bind(int unit, int texture) {
        RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit);
        RenderSystem.bindTexture(texture);
    }

    /** State for a full-screen composite: blended over the scene, without depth test or depth
     * writes. */
    private static void beginFullScreen() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
    }

    /** Draws a full-screen quad over {@code main} with a pixel-space orthographic projection. */
    private static void fullScreen(RenderTarget main, CanvasProgram program) {
        // A pixel-space orthographic projection with the quad at depth 500. Depth testing is off
        // during the composite.
        program.setMat4("ProjMat", new Matrix4f().setOrtho(0.0F, main.width, 0.0F, main.height, 0.1F, 1000.0F));
        program.setVec2("OutSize", main.width, main.height);

        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        buffer.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        buffer.vertex(0, 0, 500.0).endVertex();
        buffer.vertex(main.width, 0, 500.0).endVertex();
        buffer.vertex(main.width, main.height, 500.0).endVertex();
        buffer.vertex(0, main.height, 500.0).endVertex();
        BufferUploader.draw(buffer.end());
    }

    /** Tears down {@link #beginFullScreen} state, unbinding texture units {@code lastUnit} down to 0
     * and the program. */
    private static void endFullScreen(int lastUnit) {
        for (int unit = lastUnit; unit >= 0; unit--) {
            RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit);
            RenderSystem.bindTexture(0);
        }
        CanvasProgram.unuse();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /** The ghost composite program for the show mode, with or without the alpha variant. */
    @Nullable
    private static CanvasProgram program(GhostBlocks.Show show, boolean alpha) {
        // The alpha variant gets its own cache key. GHOST_MODE is the enum ordinal, so reordering
        // GhostBlocks.Show changes what each shader sees.
        return compiled("ghost/" + show.name() + (alpha ? "/alpha" : ""), FRAGMENT_SHADER,
                List.of("GHOST_MODE " + show.ordinal(), "GHOST_ALPHA " + (alpha ? 1 : 0)));
    }

    /**
     * The composite program for an effect shader, loaded from {@code shaders/<path>.fsh} in the
     * shader's namespace and compiled per show mode.
     */
    @Nullable
    private static CanvasProgram effectProgram(GhostBlocks.Show show, ResourceLocation shader) {
        // The key includes the full shader id and show mode, so each pair is compiled and cached
        // on its own.
        return compiled("effect/" + shader + "/" + show.name(),
                new ResourceLocation(shader.getNamespace(), "shaders/" + shader.getPath() + ".fsh"),
                List.of("GHOST_MODE " + show.ordinal()));
    }

    @Nullable
    private static CanvasProgram compiled(String key, ResourceLocation fragment, List<String> defines) {
        CanvasProgram program = PROGRAMS.get(key);
        // A key that failed once yields null until close() clears FAILED.
        if (program == null && !FAILED.contains(key)) {
            try {
                program = CanvasProgram.compile(Minecraft.getInstance().getResourceManager(),
                        "ghost blocks " + key, VERTEX_SHADER, fragment, defines);
            } catch (IOException error) {
                // Logged once; the key is never retried.
                CoolCatCanvas.LOGGER.error("Couldn't compile the ghost blocks shader {}", fragment, error);
                FAILED.add(key);
                return null;
            }
            PROGRAMS.put(key, program);
        }
        return program;
    }

    /**
     * The target the ghosts are drawn into. Created on demand and kept at the main target's size.
     */
    private static TextureTarget target(RenderTarget main) {
        if (target == null) {
            // Cleared to fully transparent, so pixels without a ghost leave the scene unchanged.
            target = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
            target.setClearColor(0, 0, 0, 0);
        } else if (target.width != main.width || target.height != main.height) {
            // Resized whenever the main target's size changes, keeping pixels aligned with the
            // scene for the composite.
            target.resize(main.width, main.height, Minecraft.ON_OSX);
        }
        return target;
    }

    /** The copy of the scene depth, kept at the main target's size — see {@link #target}. */
    private static TextureTarget worldDepth(RenderTarget main) {
        if (worldDepth == null) {
            worldDepth = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        } else if (worldDepth.width != main.width || worldDepth.height != main.height) {
            worldDepth.resize(main.width, main.height, Minecraft.ON_OSX);
        }
        return worldDepth;
    }
}
