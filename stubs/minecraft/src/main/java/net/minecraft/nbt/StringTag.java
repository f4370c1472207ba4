// Stand-in for Minecraft 1.20.1's StringTag: an immutable string value compared by value.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = Objects.requireNonNull(data, "Null string not allowed"); }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    public String getAsString() { return data; }

    @Override
    public StringTag copy() { return this; }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof StringTag other && data.equals(other.data); }

    @Override
    public int hashCode() { return data.hashCode(); }

    /**
     * Always uses double quotes; vanilla uses single quotes when a double quote comes first.
     */
    @Override
    public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
