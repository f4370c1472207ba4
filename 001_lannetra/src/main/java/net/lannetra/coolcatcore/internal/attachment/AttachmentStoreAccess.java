package net.lannetra.coolcatcore.internal.attachment;

import org.jetbrains.annotations.Nullable;

/** Implemented on every entity by {@code EntityMixin}. */
public interface AttachmentStoreAccess {
    /** The entity's store, or null while nothing was ever attached. */
    @Nullable
    AttachmentStore coolcatlib$getAttachments();

    AttachmentStore coolcatlib$getOrCreateAttachments();
}
