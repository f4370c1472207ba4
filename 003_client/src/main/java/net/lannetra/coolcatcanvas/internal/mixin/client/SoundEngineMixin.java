/*
 * Hooks the end of SoundEngine.play. By then the sound has its channel handle in
 * instanceToChannel, so the channel is given a SoundContext built from the sound's category and
 * its relative flag. Through FilterableChannel, that makes the channel apply the current filters
 * right away.
 */
package net.lannetra.coolcatcanvas.internal.mixin.client;

import java.util.Map;

import net.lannetra.coolcatcanvas.api.client.sound.SoundContext;
import net.lannetra.coolcatcanvas.internal.client.sound.FilterableChannel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundEngine.class)
public abstract class SoundEngineMixin {
    /**
     * Vanilla's map from each playing sound to its channel handle, filled in by play before this
     * hook runs.
     */
    @Shadow
    @Final
    private Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel;

    /** Once a starting sound has its channel, the channel learns what it plays and takes the filters. */
    @Inject(method = "play", at = @At("TAIL"))
    private void coolcatlib$filterStartingSound(SoundInstance sound, CallbackInfo ci) {
        ChannelAccess.ChannelHandle handle = this.instanceToChannel.get(sound);
        // When play left no entry for the sound, there is no channel to filter, so nothing
        // happens.
        if (handle != null) {
            SoundContext context = new SoundContext(sound.getSource(), sound.isRelative());
            // The cast holds because ChannelMixin adds FilterableChannel to every Channel; the
            // context is built outside the lambda so the lambda only captures it.
            handle.execute(channel -> ((FilterableChannel) channel).coolcatlib$filter(context));
        }
    }
}
