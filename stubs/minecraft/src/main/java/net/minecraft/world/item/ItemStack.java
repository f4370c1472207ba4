// Stand-in for Minecraft 1.20.1's ItemStack: item, count and optional NBT tag, with copy and vanilla's matches.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * Vanilla stacks can change count through setCount, grow and shrink; this stub fixes the count at
 * construction.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    @Nullable private final Item item;
    private final int count;
    @Nullable private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }

    /** The item, or null (vanilla: AIR) when the stack is empty. */
    @Nullable
    public Item getItem() { return isEmpty() ? null : item; }

    public boolean is(Item item) { return getItem() == item; }

    public int getCount() { return isEmpty() ? 0 : count; }


    @Nullable
    public CompoundTag getTag() { return tag; }


    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.count == b.count && a.item == b.item && (a.tag == null ? b.tag == null : a.tag.equals(b.tag));
    }

    @Override
    public String toString() { return getCount() + " " + (isEmpty() ? "air" : item); }
}
