/*
 * Exposes SoundEngine's private channelAccess, through which other code can reach the live
 * channels.
 */
package net.lannetra.coolcatcanvas.internal.mixin.client;

import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {
    @Accessor("channelAccess")
    ChannelAccess coolcatlib$channelAccess();
}
