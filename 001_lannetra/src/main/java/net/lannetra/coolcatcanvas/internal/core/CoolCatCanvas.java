package net.lannetra.coolcatcanvas.internal.core;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The canvas part's shared constants. */
public final class CoolCatCanvas {
    public static final String MOD_ID = "coolcatcanvas";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private CoolCatCanvas() {
    }

    /** An id in the canvas namespace. */
    public static ResourceLocation rl(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
