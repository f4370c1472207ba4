// Stand-in for Minecraft 1.20.1's Minecraft: the client singleton holding the main target, renderers, class-path resources and textures.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * getInstance builds the client on its first call, with a main target fixed at 854 x 480; vanilla
 * builds it once at start-up, and getInstance only returns it.
 */
public class Minecraft {
    /**
     * Fixed here; vanilla checks the running platform.
     */
    public static final boolean ON_OSX = false;
    /** The smooth-lighting and "fabulous" graphics options. */
    public static boolean ambientOcclusion = true, shaderTransparency;
    private static Minecraft instance;

    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    public SoundManager soundManager;
    private final RenderTarget mainRenderTarget = new MainTarget(854, 480);
    /** Reads assets/<namespace>/<path> from the class path. */
    public ResourceManager resourceManager = location -> Optional.ofNullable(Minecraft.class.getClassLoader()
            .getResource("assets/" + location.getNamespace() + "/" + location.getPath())).map(url -> new Resource(url::openStream));
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    private Minecraft() { mainRenderTarget.bindWrite(true); }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static boolean useAmbientOcclusion() { return ambientOcclusion; }

    public static boolean useShaderTransparency() { return shaderTransparency; }

    /** The client tick; mixins inject at its TAIL. */
    public void tick() {}

    public ResourceManager getResourceManager() { return resourceManager; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public TextureManager getTextureManager() { return textureManager; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public SoundManager getSoundManager() { return soundManager; }
}
