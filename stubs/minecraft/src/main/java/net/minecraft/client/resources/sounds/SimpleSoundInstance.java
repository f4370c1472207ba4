// Stand-in for Minecraft 1.20.1's SimpleSoundInstance: a fixed sound at a position, and the forUI factory.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final double x;
    private final double y;
    private final double z;
    private final boolean relative;

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, double x, double y, double z, boolean relative) {
        this.location = location;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /** An interface sound: relative to the listener, on MASTER, at the origin. */
    public static SimpleSoundInstance forUI(ResourceLocation location) {
        return new SimpleSoundInstance(location, SoundSource.MASTER, 0.0, 0.0, 0.0, true);
    }

    @Override
    public ResourceLocation getLocation() { return location; }

    @Override
    public SoundSource getSource() { return source; }

    @Override
    public boolean isRelative() { return relative; }

    @Override
    public double getX() { return x; }

    @Override
    public double getY() { return y; }

    @Override
    public double getZ() { return z; }
}
