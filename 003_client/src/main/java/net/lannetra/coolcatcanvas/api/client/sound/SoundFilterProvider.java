package net.lannetra.coolcatcanvas.api.client.sound;

/** Decides the filter of each playing sound; asked when a sound starts and on every refresh. */
@FunctionalInterface
public interface SoundFilterProvider {
    SoundFilter filter(SoundContext sound);
}
