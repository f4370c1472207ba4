// Stand-in for Minecraft 1.20.1's ClientLevel: a client-side overworld with settable sky and block light per position.
package net.minecraft.client.multiplayer;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final Map<LightLayer, Map<Long, Integer>> light = new EnumMap<>(LightLayer.class);

    public ClientLevel() { super(Level.OVERWORLD, true); }

    /** Sky light defaults to 15 and block light to 0. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return light.getOrDefault(layer, Map.of()).getOrDefault(pos.asLong(), layer.surrounding);
    }

    public void setBrightness(LightLayer layer, BlockPos pos, int level) {
        light.computeIfAbsent(layer, l -> new HashMap<>()).put(pos.asLong(), level);
    }
}
