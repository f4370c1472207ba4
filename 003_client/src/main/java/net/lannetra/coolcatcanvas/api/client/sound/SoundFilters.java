package net.lannetra.coolcatcanvas.api.client.sound;

import net.lannetra.coolcatcanvas.internal.client.sound.SoundFilterManager;

/** Where mods add filters to the game's sounds. */
public final class SoundFilters {
    private SoundFilters() {
    }

    /** Adds a provider whose filter every sound takes, until the registration is closed. */
    public static Registration register(SoundFilterProvider provider) {
        return SoundFilterManager.register(provider);
    }

    /** Removes its provider and refilters the playing sounds. */
    @FunctionalInterface
    public interface Registration extends AutoCloseable {
        @Override
        void close();
    }
}
