// Stand-in for Minecraft 1.20.1's SoundEngine: the OpenAL library, its channels, and which instance plays on which.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.audio.Library;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.phys.Vec3;

public class SoundEngine {
    private final Library library = new Library();
    private final ChannelAccess channelAccess;
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private boolean loaded;

    public SoundEngine() {
        this.library.init();
        this.channelAccess = new ChannelAccess(this.library);
        this.loaded = true;
    }

    /** Starts the sound on a new channel; returns early, without a channel, once destroyed or when no source is left. */
    public void play(SoundInstance sound) {
        if (!this.loaded) {
            return;
        }
        ChannelAccess.ChannelHandle previous = this.instanceToChannel.remove(sound);
        if (previous != null) {
            previous.release();
        }
        ChannelAccess.ChannelHandle handle = this.channelAccess.createHandle();
        if (handle == null) {
            return;
        }
        this.instanceToChannel.put(sound, handle);
        // No sound data is loaded or attached to the channel here, and nothing sets volume, pitch
        // or attenuation, all of which vanilla does before playing.
        handle.execute(channel -> {
            channel.setRelative(sound.isRelative());
            channel.setSelfPosition(new Vec3(sound.getX(), sound.getY(), sound.getZ()));
            channel.play();
        });
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = this.instanceToChannel.remove(sound);
        if (handle != null) {
            handle.release();
        }
    }

    public void stopAll() {
        this.channelAccess.clear();
        this.instanceToChannel.clear();
    }

    public void destroy() {
        if (this.loaded) {
            stopAll();
            this.library.cleanup();
            this.loaded = false;
        }
    }

    public boolean isActive(SoundInstance sound) {
        return this.instanceToChannel.containsKey(sound);
    }
}
