// Stand-in for Minecraft 1.20.1's Library: the OpenAL device and context, and the channels made on them.
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public class Library {
    private long currentDevice;
    private long context;
    private final Set<Channel> channels = new LinkedHashSet<>();

    /**
     * Opens the default device and makes a fresh context current. Headless, ALSOFT_DRIVERS=null
     * makes OpenAL Soft open its "No Output" device, which still mixes (and has EFX).
     */
    public void init() {
        this.currentDevice = ALC10.alcOpenDevice((ByteBuffer) null);
        if (this.currentDevice == 0L) {
            throw new IllegalStateException("Failed to open OpenAL device");
        }
        ALCCapabilities alcCapabilities = ALC.createCapabilities(this.currentDevice);
        this.context = ALC10.alcCreateContext(this.currentDevice, (IntBuffer) null);
        if (this.context == 0L || !ALC10.alcMakeContextCurrent(this.context)) {
            cleanup();
            throw new IllegalStateException("Failed to create OpenAL context");
        }
        AL.createCapabilities(alcCapabilities);
    }

    /** A new source, or null when OpenAL has none to give. */
    @Nullable
    public Channel acquireChannel() {
        Channel channel = Channel.create();
        if (channel != null) {
            this.channels.add(channel);
        }
        return channel;
    }

    public void releaseChannel(Channel channel) {
        if (this.channels.remove(channel)) {
            channel.destroy();
        }
    }

    /** Deletes every channel left, then the context and the device. */
    public void cleanup() {
        this.channels.forEach(Channel::destroy);
        this.channels.clear();
        if (this.context != 0L) {
            ALC10.alcMakeContextCurrent(0L);
            ALC10.alcDestroyContext(this.context);
            this.context = 0L;
        }
        if (this.currentDevice != 0L) {
            ALC10.alcCloseDevice(this.currentDevice);
            this.currentDevice = 0L;
        }
    }
}
