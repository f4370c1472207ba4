/*
 * Carries a shake effect's origin, radius, degrees and tick count as a network payload.
 * STREAM_CODEC delegates to write and read, which must handle the fields in the same order.
 */
package net.lannetra.coolcatcanvas.internal.vfx;

import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.FriendlyByteBuf;

public record ShakePayload(
        Vec3 origin,
        float radius,
        float degrees,
        int ticks
) implements CustomPacketPayload {
    public static final Type<ShakePayload> TYPE = new Type<>(CoolCatCanvas.rl("shake"));

    public static final StreamCodec<FriendlyByteBuf, ShakePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    private static void write(FriendlyByteBuf buf, ShakePayload payload) {
        // Origin goes out as three full doubles, x, y, z, with no precision lost.
        buf.writeDouble(payload.origin.x);
        buf.writeDouble(payload.origin.y);
        buf.writeDouble(payload.origin.z);
        buf.writeFloat(payload.radius);
        buf.writeFloat(payload.degrees);
        // A VarInt keeps small tick counts short, for example 20 fits in one byte, while negative
        // values take five bytes.
        buf.writeVarInt(payload.ticks);
    }

    private static ShakePayload read(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads take x, y, z, radius, degrees
        // and ticks in the order write sent them.
        return new ShakePayload(
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat(),
                buf.readFloat(),
                buf.readVarInt()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
