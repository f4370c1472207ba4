/*
 * Hooks a server player's cross-level teleport and its respawn copy: the first may be vetoed by
 * the travel event, the second carries attachments over from the old player object.
 */
package net.lannetra.coolcatcore.internal.mixin;

import net.lannetra.coolcatcore.internal.attachment.AttachmentStore;
import net.lannetra.coolcatcore.internal.attachment.AttachmentStoreAccess;
import net.lannetra.coolcatcore.internal.event.DimensionTravelHooks;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDFF)V", at = @At("HEAD"), cancellable = true)
    private void coolcatlib$beforeTravel(ServerLevel level, double x, double y, double z, float yRot, float xRot, CallbackInfo ci) {
        // Cancelling at the head leaves the player where it was.
        if (!DimensionTravelHooks.mayTravel((ServerPlayer) (Object) this, level)) {
            ci.cancel();
        }
    }

    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void coolcatlib$restoreData(ServerPlayer oldPlayer, boolean restoreAll, CallbackInfo ci) {
        AttachmentStore old = ((AttachmentStoreAccess) oldPlayer).coolcatlib$getAttachments();
        // A null store on the old player means nothing is copied and no store is created;
        // otherwise restoreAll copies every key, and without it only keys marked copyOnDeath are
        // copied.
        if (old == null) {
            return;
        }

        ((AttachmentStoreAccess) this).coolcatlib$getOrCreateAttachments().copyFrom(
                old,
                key -> restoreAll || key.copyOnDeath(),
                oldPlayer.level().registryAccess()
        );
    }
}
