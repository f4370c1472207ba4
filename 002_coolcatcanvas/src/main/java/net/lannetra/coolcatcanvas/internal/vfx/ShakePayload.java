package net.lannetra.coolcatcanvas.internal.vfx;

import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.class_243;
import net.minecraft.class_2540;

public record ShakePayload(
        class_243 origin,
        float radius,
        float degrees,
        int ticks
) implements CustomPacketPayload {
    public static final Type<ShakePayload> TYPE = new Type<>(CoolCatCanvas.rl("shake"));

    public static final StreamCodec<class_2540, ShakePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    /**
     * This order is the wire layout: origin x, y, z as doubles, then radius, degrees and ticks.
     * Read must consume the fields in the same order.
     */
    private static void write(class_2540 buf, ShakePayload payload) {
        buf.writeDouble(payload.origin.field_1352);
        buf.writeDouble(payload.origin.field_1351);
        buf.writeDouble(payload.origin.field_1350);
        buf.writeFloat(payload.radius);
        buf.writeFloat(payload.degrees);
        buf.method_10804(payload.ticks);
    }

    private static ShakePayload read(class_2540 buf) {
        // Java evaluates constructor arguments left to right, so the reads take the fields in the
        // order write put them.
        return new ShakePayload(
                new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readFloat(),
                buf.readFloat(),
                buf.method_10816()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
