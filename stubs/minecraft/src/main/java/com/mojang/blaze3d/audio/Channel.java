// Stand-in for Minecraft 1.20.1's Channel: one OpenAL source, looping a short silent buffer so it really plays.
package com.mojang.blaze3d.audio;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;
import org.lwjgl.system.MemoryStack;

public class Channel {
    private static final int SILENCE_RATE = 44100;
    /** 10 ms of mono 16-bit silence. */
    private static final int SILENCE_SAMPLES = SILENCE_RATE / 100;

    private final int source;
    private final int buffer;
    private final AtomicBoolean initialized = new AtomicBoolean(true);

    private Channel(int source, int buffer) {
        this.source = source;
        this.buffer = buffer;
    }

    /** A new source with the silent buffer attached and looping, or null on an OpenAL error. */
    @Nullable
    static Channel create() {
        AL10.alGetError();
        int source = AL10.alGenSources();
        if (AL10.alGetError() != AL10.AL_NO_ERROR) {
            return null;
        }
        // Unlike Minecraft, whose Channel gets no buffer until a sound is attached, this one gets
        // 441 zeroed samples (10 ms at 44100 Hz) looping at once, so after play() it reports
        // playing until stopped.
        int buffer = AL10.alGenBuffers();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            AL10.alBufferData(buffer, AL10.AL_FORMAT_MONO16, stack.callocShort(SILENCE_SAMPLES), SILENCE_RATE);
        }
        AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
        AL10.alSourcei(source, AL10.AL_LOOPING, AL10.AL_TRUE);
        if (AL10.alGetError() != AL10.AL_NO_ERROR) {
            AL10.alDeleteSources(source);
            AL10.alDeleteBuffers(buffer);
            return null;
        }
        return new Channel(source, buffer);
    }

    public void destroy() {
        if (this.initialized.compareAndSet(true, false)) {
            AL10.alSourceStop(this.source);
            AL10.alDeleteSources(this.source);
            AL10.alDeleteBuffers(this.buffer);
        }
    }

    public void play() {
        AL10.alSourcePlay(this.source);
    }

    public void stop() {
        if (this.initialized.get()) {
            AL10.alSourceStop(this.source);
        }
    }

    public boolean playing() {
        return this.initialized.get() && AL10.alGetSourcei(this.source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
    }

    public void setSelfPosition(Vec3 pos) {
        AL10.alSource3f(this.source, AL10.AL_POSITION, (float) pos.x, (float) pos.y, (float) pos.z);
    }

    public void setRelative(boolean relative) {
        AL10.alSourcei(this.source, AL10.AL_SOURCE_RELATIVE, relative ? AL10.AL_TRUE : AL10.AL_FALSE);
    }
}
