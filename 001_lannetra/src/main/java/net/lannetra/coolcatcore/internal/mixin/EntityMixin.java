/*
 * Adds an attachment store field to Entity, so any entity can be cast to AttachmentStoreAccess.
 * The store stays null until coolcatlib$getOrCreateAttachments first runs, so readers can tell
 * apart an entity that never had anything attached.
 */
package net.lannetra.coolcatcore.internal.mixin;

import net.lannetra.coolcatcore.internal.attachment.AttachmentStore;
import net.lannetra.coolcatcore.internal.attachment.AttachmentStoreAccess;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every entity an attachment store, made on first use. */
@Mixin(Entity.class)
public abstract class EntityMixin implements AttachmentStoreAccess {
    @Unique
    private @Nullable AttachmentStore coolcatlib$attachments;

    @Override
    public @Nullable AttachmentStore coolcatlib$getAttachments() {
        return this.coolcatlib$attachments;
    }

    @Override
    public AttachmentStore coolcatlib$getOrCreateAttachments() {
        // Creates the store lazily, so an entity that never carries attachments never holds one.
        if (this.coolcatlib$attachments == null) {
            this.coolcatlib$attachments = new AttachmentStore();
        }
        return this.coolcatlib$attachments;
    }
}
