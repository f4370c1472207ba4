// Stand-in for Minecraft 1.20.1's AbstractTexture: a GL texture whose id is generated on first use.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;

public abstract class AbstractTexture {
    protected int id = -1;

    public int getId() {
        if (id == -1) id = GlStateManager._genTexture();
        return id;
    }
}
