package net.lannetra.coolcatcore.api.client.item;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Predicate;

import net.lannetra.coolcatcore.api.attachment.Attachment;
import net.lannetra.coolcatcore.api.attachment.AttachmentRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a change to the held item should play the swap animation.
 *
 * <p>NBT keys marked with {@link #quiet} are ignored when comparing the stacks, and an
 * {@link #register(SwapFilter) additional filter} can treat further changes as the same held item.
 *
 * <h3>Attachments</h3>
 * <p>{@link Attachment}s are stored under their registry's NBT key on the item. Those keys are not compared as a
 * whole; instead each changed attachment entry follows its {@link Attachment#playsSwapAnimation} rule.
 */
public final class HeldItemSwaps {
    private HeldItemSwaps() {}

    /** NBT keys whose change never plays the swap animation (provided everything else matches). */
    private static final Set<String> QUIET = new CopyOnWriteArraySet<>();
    /** Extra registered checks. */
    private static final List<SwapFilter> FILTERS = new CopyOnWriteArrayList<>();

    /** Marks NBT keys whose change should NOT play the swap bounce (identical held item up to these keys). */
    public static void quiet(String... keys) { QUIET.addAll(List.of(keys)); }

    /** Registers an additional check for changes the held item should also ignore. */
    public static void register(SwapFilter filter) { FILTERS.add(filter); }

    /** Whether the change from {@code shown} to {@code next} should be treated as an unchanged held item. */
    public static boolean isQuiet(ItemStack shown, ItemStack next) {
        // A stack that is empty on either side always counts as a real swap, and that includes
        // both sides being empty.
        if (shown.isEmpty() || next.isEmpty()) return false;
        // Attachment bundle keys are skipped here and checked per attachment by quietAttachments.
        // Collected on every call, so registries added later are covered.
        Set<String> bundles = new HashSet<>();
        for (AttachmentRegistry registry : AttachmentRegistry.all()) bundles.add(registry.tagName());
        // Both parts must hold: every other key is equal apart from quiet keys, and each changed
        // attachment entry is marked as not animating.
        if (sameIgnoring(shown, next, key -> QUIET.contains(key) || bundles.contains(key)) && quietAttachments(shown, next))
            return true;
        // Filters run only when the built-in check fails, and the first filter that returns true
        // decides the result.
        for (SwapFilter filter : FILTERS) if (filter.sameItem(shown, next)) return true;
        return false;
    }

    /** Whether the stacks are the same items and share identical NBT except for the {@code ignored} keys. */
    public static boolean sameIgnoring(ItemStack shown, ItemStack next, Predicate<String> ignored) {
        // A different item or count always counts as a swap, whatever the NBT holds.
        if (!shown.is(next.getItem()) || shown.getCount() != next.getCount()) return false; // a genuine swap
        CompoundTag before = shown.getTag();
        CompoundTag after = next.getTag();
        Set<String> keys = new HashSet<>();
        if (before != null) keys.addAll(before.getAllKeys());
        if (after != null) keys.addAll(after.getAllKeys());
        // A key present on only one side compares a tag against null, so adding or removing an
        // unignored key counts as a change.
        for (String key : keys) if (!ignored.test(key) && !Objects.equals(get(before, key), get(after, key))) return false;
        return true;
    }

    @Nullable private static Tag get(@Nullable CompoundTag tag, String key) { return tag != null ? tag.get(key) : null; }

    /**
     * Whether every changed attachment entry between the stacks belongs to a registered {@link Attachment} whose
     * {@link Attachment#playsSwapAnimation} is false.
     */
    private static boolean quietAttachments(ItemStack shown, ItemStack next) {
        for (AttachmentRegistry registry : AttachmentRegistry.all()) {
            // A missing bundle compares as an empty compound, so adding an empty bundle changes
            // nothing.
            CompoundTag before = shown.getTag() != null ? shown.getTag().getCompound(registry.tagName()) : new CompoundTag();
            CompoundTag after = next.getTag() != null ? next.getTag().getCompound(registry.tagName()) : new CompoundTag();
            if (before.equals(after)) continue;
            Set<String> names = new HashSet<>(before.getAllKeys());
            names.addAll(after.getAllKeys());
            for (String name : names) {
                // An entry present on only one side counts as changed, so added and removed
                // attachments are checked too.
                if (Objects.equals(before.get(name), after.get(name))) continue;
                Attachment<?> attachment = registry.get(name);
                // Unknown name, or a change it declares animation-worthy.
                if (attachment == null || attachment.playsSwapAnimation()) return false;
            }
        }
        return true;
    }

    /** Decides whether two differing stacks should nonetheless be treated as the same held item. */
    @FunctionalInterface
    public interface SwapFilter { boolean sameItem(ItemStack shown, ItemStack next); }
}
