/*
 * Gives each vanilla Channel a remembered SoundContext, so the channel's OpenAL source can be
 * filtered when it starts and filtered again later through SoundFilterManager.apply. The context
 * stays null until coolcatlib$filter runs.
 */
package net.lannetra.coolcatcanvas.internal.mixin.client;

import com.mojang.blaze3d.audio.Channel;

import net.lannetra.coolcatcanvas.api.client.sound.SoundContext;
import net.lannetra.coolcatcanvas.internal.client.sound.FilterableChannel;
import net.lannetra.coolcatcanvas.internal.client.sound.SoundFilterManager;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/** Lets a channel carry what it plays, so its OpenAL source can be filtered again later. */
@Mixin(Channel.class)
public abstract class ChannelMixin implements FilterableChannel {
    /**
     * The channel's OpenAL source name, which SoundFilterManager.apply receives.
     */
    @Shadow
    @Final
    private int source;

    /**
     * Null until a context is handed over, which is how refilter tells untouched channels apart.
     */
    @Unique
    private @Nullable SoundContext coolcatlib$context;

    @Override
    public void coolcatlib$filter(SoundContext context) {
        this.coolcatlib$context = context;
        this.coolcatlib$refilter();
    }

    @Override
    public void coolcatlib$refilter() {
        if (this.coolcatlib$context != null) {
            SoundFilterManager.apply(this.source, this.coolcatlib$context);
        }
    }
}
