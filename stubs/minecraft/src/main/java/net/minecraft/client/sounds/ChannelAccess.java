// Stand-in for Minecraft 1.20.1's ChannelAccess: the live channel handles; unlike vanilla, everything runs synchronously on the caller's thread.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;

import org.jetbrains.annotations.Nullable;

/** Not thread-safe: vanilla confines this to the sound thread, here it belongs to whichever thread drives the engine. */
public class ChannelAccess {
    private final Set<ChannelHandle> channels = new LinkedHashSet<>();
    private final Library library;

    public ChannelAccess(Library library) {
        this.library = library;
    }

    /** A handle on a new channel, or null when no source could be had. */
    @Nullable
    public ChannelHandle createHandle() {
        Channel channel = this.library.acquireChannel();
        if (channel == null) {
            return null;
        }
        ChannelHandle handle = new ChannelHandle(channel);
        this.channels.add(handle);
        return handle;
    }

    /** Runs the action now, on the caller's thread, over a snapshot of every live channel. */
    public void executeOnChannels(Consumer<Stream<Channel>> action) {
        action.accept(new ArrayList<>(this.channels).stream().map(handle -> handle.channel).filter(Objects::nonNull));
    }

    /** Releases every handle. */
    public void clear() {
        new ArrayList<>(this.channels).forEach(ChannelHandle::release);
    }

    public class ChannelHandle {
        @Nullable
        Channel channel;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        /** Runs the action now, on the caller's thread; does nothing once released. */
        public void execute(Consumer<Channel> action) {
            if (this.channel != null) {
                action.accept(this.channel);
            }
        }

        /** Stops and deletes the channel. */
        public void release() {
            if (this.channel != null) {
                ChannelAccess.this.library.releaseChannel(this.channel);
                this.channel = null;
            }
            ChannelAccess.this.channels.remove(this);
        }
    }
}
