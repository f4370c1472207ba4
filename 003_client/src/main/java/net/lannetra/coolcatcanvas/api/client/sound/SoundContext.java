package net.lannetra.coolcatcanvas.api.client.sound;

import net.minecraft.sounds.SoundSource;

/**
 * What a filter provider knows about a playing sound.
 *
 * @param source   the sound's category
 * @param relative whether the sound plays relative to the listener (interface sounds do)
 */
public record SoundContext(SoundSource source, boolean relative) {
}
