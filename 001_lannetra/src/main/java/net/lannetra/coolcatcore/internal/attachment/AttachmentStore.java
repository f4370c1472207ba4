package net.lannetra.coolcatcore.internal.attachment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.lannetra.coolcatcore.api.attachment.Attachment;
import net.minecraft.core.RegistryAccess;

import org.jetbrains.annotations.Nullable;

/** The attachment values one holder carries. */
public final class AttachmentStore {
    private final Map<Attachment<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(Attachment<T> attachment) {
        return (T) this.values.get(attachment);
    }

    public <T> void set(Attachment<T> attachment, T value) {
        this.values.put(attachment, value);
    }

    /**
     * Copies the values whose attachment {@code filter} accepts. Each goes through its NBT form, so
     * the two holders never share a value object; {@code registries} is the level's, for the readers
     * that need one.
     */
    public void copyFrom(AttachmentStore other, Predicate<Attachment<?>> filter, RegistryAccess registries) {
        other.values.forEach((attachment, value) -> {
            if (filter.test(attachment)) {
                this.values.put(attachment, copy(attachment, value));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(Attachment<T> attachment, Object value) {
        return attachment.reader().apply(attachment.writer().apply((T) value));
    }
}
