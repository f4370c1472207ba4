package net.lannetra.coolcatcanvas.internal.vfx;

import java.util.UUID;

import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record RiftPayload(
        boolean open,
        UUID id,
        class_2960 spec,
        class_243 position,
        int openTicks
) implements CustomPacketPayload {
    public static final Type<RiftPayload> TYPE = new Type<>(CoolCatCanvas.rl("rift"));

    public static final StreamCodec<class_2540, RiftPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    private static void write(class_2540 buf, RiftPayload payload) {
        buf.writeBoolean(payload.open);
        buf.method_10797(payload.id);
        // A closed rift sends only open and id; spec, position and openTicks are written only when
        // open is true.
        if (payload.open) {
            buf.method_10812(payload.spec);
            buf.writeDouble(payload.position.field_1352);
            buf.writeDouble(payload.position.field_1351);
            buf.writeDouble(payload.position.field_1350);
            // Shifted by one so that -1 is sent as a non-negative VarInt
            buf.method_10804(payload.openTicks + 1);
        }
    }

    private static RiftPayload read(class_2540 buf) {
        var open = buf.readBoolean();
        var id = buf.method_10790();
        if (!open) {
            // Closed rifts decode with a fixed placeholder spec and position and openTicks -1, not
            // the sender's values.
            return new RiftPayload(false, id, CoolCatCanvas.rl("rift"), class_243.field_1353, -1);
        }
        return new RiftPayload(true, id, buf.method_10810(),
                new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.method_10816() - 1);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
