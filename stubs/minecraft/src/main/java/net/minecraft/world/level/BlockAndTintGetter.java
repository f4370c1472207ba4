// Stand-in for Minecraft 1.20.1's BlockAndTintGetter: light levels by layer and position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter {
    int getBrightness(LightLayer layer, BlockPos pos);
}
