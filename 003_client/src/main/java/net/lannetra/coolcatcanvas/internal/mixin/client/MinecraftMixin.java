/*
 * Advances SoundFilterManager once at the end of every client tick, handing it the client so named
 * filters can fade and follow the client's state.
 */
package net.lannetra.coolcatcanvas.internal.mixin.client;

import net.lannetra.coolcatcanvas.internal.client.sound.SoundFilterManager;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    /** Winds the named sound filters once each client tick. */
    @Inject(method = "tick", at = @At("TAIL"))
    private void coolcatlib$tickSoundFilters(CallbackInfo ci) {
        // The double cast is needed because the mixin class does not extend Minecraft, yet at
        // runtime this is the Minecraft instance.
        SoundFilterManager.tick((Minecraft) (Object) this);
    }
}
