// Stand-in for Minecraft 1.20.1's TextureManager: one texture per location, registered on first lookup (the image itself is never read).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, l -> new AbstractTexture() {});
    }
}
