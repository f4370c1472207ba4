// Stand-in for Minecraft 1.20.1's SoundManager: the client's sound front end, owning the SoundEngine it plays through.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine soundEngine;

    public SoundManager() {
        this.soundEngine = new SoundEngine();
    }

    public void play(SoundInstance sound) {
        this.soundEngine.play(sound);
    }

    public void stop(SoundInstance sound) {
        this.soundEngine.stop(sound);
    }

    public void stop() {
        this.soundEngine.stopAll();
    }

    public boolean isActive(SoundInstance sound) {
        return this.soundEngine.isActive(sound);
    }

    public void destroy() {
        this.soundEngine.destroy();
    }
}
