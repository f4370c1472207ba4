package net.lannetra.coolcatcanvas.internal.client.sound;

import net.lannetra.coolcatcanvas.api.client.sound.SoundContext;

/** Implemented on vanilla's sound channel by {@code ChannelMixin}. */
public interface FilterableChannel {
    /** Remembers what the channel plays and applies the current filters to it. */
    void coolcatlib$filter(SoundContext context);

    /** Applies the current filters again; a channel that was never handed a context is left alone. */
    void coolcatlib$refilter();
}
