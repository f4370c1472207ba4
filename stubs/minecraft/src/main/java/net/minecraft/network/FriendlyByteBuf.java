// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: writes and reads real bytes (VarInt, UTF, ids, UUIDs) on a netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla's class extends netty's ByteBuf; this one only wraps a ByteBuf and offers just the
 * methods below.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeFloat(float value) { source.writeFloat(value); return this; }

    public float readFloat() { return source.readFloat(); }

    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }

    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeMedium(int value) { source.writeMedium(value); return this; }

    public int readUnsignedMedium() { return source.readUnsignedMedium(); }

    /** Little-endian groups of 7 bits, high bit set on every byte but the last; at most 5 bytes. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String value) { return writeUtf(value, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        // Vanilla throws netty's EncoderException for both size checks here; this stub throws
        // IllegalArgumentException.
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Vanilla throws netty's DecoderException for this check and the decoded-length check
        // below; this stub throws IllegalStateException.
        if (length < 0 || length > maxLength * 3) throw new IllegalStateException("Bad encoded string length " + length + " (max " + maxLength * 3 + ")");
        if (length > source.readableBytes()) throw new IndexOutOfBoundsException("String of " + length + " bytes but only " + source.readableBytes() + " readable");
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) throw new IllegalStateException("Received string too long (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return new ResourceLocation(readUtf(MAX_STRING_LENGTH)); }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }
}
