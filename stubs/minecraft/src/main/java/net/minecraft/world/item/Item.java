// Stand-in for Minecraft 1.20.1's Item: an identity-compared item type with an optional name for toString.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

public class Item {
    @Nullable private final String name;

    public Item() { this(null); }

    public Item(@Nullable String name) { this.name = name; }

    @Override
    public String toString() { return name != null ? name : super.toString(); }
}
