// Stand-in for Minecraft 1.20.1's LightLayer: sky and block light, with the level each has where nothing is known.
package net.minecraft.world.level;

public enum LightLayer {
    SKY(15), BLOCK(0);

    public final int surrounding;

    LightLayer(int surrounding) { this.surrounding = surrounding; }
}
