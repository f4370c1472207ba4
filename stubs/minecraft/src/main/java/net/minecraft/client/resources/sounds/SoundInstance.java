// Stand-in for Minecraft 1.20.1's SoundInstance: a sound's location, category, relativity and position.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isRelative();

    double getX();

    double getY();

    double getZ();
}
