// Stand-in for Minecraft 1.20.1's Tag: the NBT value interface, keeping only copy().
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
