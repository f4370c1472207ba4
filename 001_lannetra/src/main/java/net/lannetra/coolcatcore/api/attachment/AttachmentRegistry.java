package net.lannetra.coolcatcore.api.attachment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/** A set of {@link Attachment}s stored together under one NBT key. */
public final class AttachmentRegistry {
    private static final List<AttachmentRegistry> ALL = new CopyOnWriteArrayList<>();

    private final String tagName;
    private final Map<String, Attachment<?>> attachments = new ConcurrentHashMap<>();

    private AttachmentRegistry(String tagName) {
        this.tagName = tagName;
    }

    /** A new registry whose attachments are stored under {@code tagName}. */
    public static AttachmentRegistry create(String tagName) {
        AttachmentRegistry registry = new AttachmentRegistry(tagName);
        ALL.add(registry);
        return registry;
    }

    /** Every registry created so far. */
    public static List<AttachmentRegistry> all() {
        return ALL;
    }

    public String tagName() {
        return this.tagName;
    }

    /** Adds the attachment under its name. */
    public <T> Attachment<T> register(Attachment<T> attachment) {
        this.attachments.put(attachment.name(), attachment);
        return attachment;
    }

    public @Nullable Attachment<?> get(String name) {
        return this.attachments.get(name);
    }
}
