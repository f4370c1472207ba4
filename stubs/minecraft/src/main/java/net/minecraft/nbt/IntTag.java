// Stand-in for Minecraft 1.20.1's IntTag: an immutable int value compared by value.
package net.minecraft.nbt;

public final class IntTag implements Tag {
    private final int data;

    private IntTag(int data) { this.data = data; }

    /**
     * Always a new instance; vanilla caches -128 to 1024, so identity checks differ.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    public int getAsInt() { return data; }

    public String getAsString() { return Integer.toString(data); }

    @Override
    public IntTag copy() { return this; }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof IntTag other && data == other.data; }

    @Override
    public int hashCode() { return data; }

    @Override
    public String toString() { return getAsString(); }
}
