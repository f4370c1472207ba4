package net.lannetra.coolcatcanvas.internal.sound;

import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record SoundFilterPayload(
        class_2960 id,
        boolean clear,
        float gain,
        float gainHF,
        float distortion,
        float reverb,
        int fadeTicks
) implements CustomPacketPayload {
    public static final Type<SoundFilterPayload> TYPE = new Type<>(CoolCatCanvas.rl("sound_filter"));

    public static final StreamCodec<class_2540, SoundFilterPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    private static void write(class_2540 buf, SoundFilterPayload payload) {
        buf.method_10812(payload.id);
        buf.writeBoolean(payload.clear);
        // When clear is set the four filter floats are not written, and read branches on the same
        // flag; both sides must keep this layout or later fields are read from the wrong bytes.
        if (!payload.clear) {
            buf.writeFloat(payload.gain);
            buf.writeFloat(payload.gainHF);
            buf.writeFloat(payload.distortion);
            buf.writeFloat(payload.reverb);
        }
        buf.method_10804(payload.fadeTicks);
    }

    private static SoundFilterPayload read(class_2540 buf) {
        var id = buf.method_10810();
        if (buf.readBoolean()) {
            // A cleared payload always decodes with gain 1, gainHF 1, distortion 0 and reverb 0,
            // whatever the sender held; fadeTicks is sent in both cases.
            return new SoundFilterPayload(id, true, 1, 1, 0, 0, buf.method_10816());
        }
        return new SoundFilterPayload(id, false, buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.method_10816());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
