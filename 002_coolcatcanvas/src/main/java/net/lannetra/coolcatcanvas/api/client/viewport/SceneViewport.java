package net.lannetra.coolcatcanvas.api.client.viewport;

import java.util.Collection;
import java.util.List;

import net.lannetra.coolcatcanvas.api.client.vfx.GhostBlocks;
import net.lannetra.coolcatcanvas.internal.client.viewport.SceneViewportManager;

/**
 * A small scene of blocks seen by a camera that orbits its centre, rendered off screen into a
 * texture of {@code width} by {@code height} pixels.
 */
public final class SceneViewport {
    private final int width;
    private final int height;
    private final List<GhostBlocks.Placed> blocks;
    private float yaw;
    private float pitch;
    private float zoom = 1f;

    public SceneViewport(int width, int height, Collection<GhostBlocks.Placed> blocks) {
        this.width = width;
        this.height = height;
        this.blocks = List.copyOf(blocks);
    }

    /** Renders the scene for this frame; call it on the render thread before its texture is read. */
    public void use() {
        SceneViewportManager.render(this);
    }

    /** Turns the camera: yaw about the vertical axis, pitch about the horizontal one, in degrees. */
    public void camera(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float yaw() {
        return this.yaw;
    }

    public float pitch() {
        return this.pitch;
    }

    /** Greater than 1 brings the camera closer. */
    public float zoom() {
        return this.zoom;
    }

    public void zoom(float zoom) {
        this.zoom = zoom;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    public List<GhostBlocks.Placed> blocks() {
        return this.blocks;
    }
}
