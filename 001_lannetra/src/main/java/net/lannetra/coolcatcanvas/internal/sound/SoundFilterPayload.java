/*
 * Network payload naming a sound filter by id. It carries either gain, high-frequency gain,
 * distortion and reverb values, or a clear request, and in both cases a fade length in ticks.
 * STREAM_CODEC pairs write and read, which must keep exactly the same field order.
 */
package net.lannetra.coolcatcanvas.internal.sound;

import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record SoundFilterPayload(ResourceLocation id, boolean clear, float gain, float gainHF, float distortion,
                                 float reverb, int fadeTicks) implements CustomPacketPayload {
    public static final Type<SoundFilterPayload> TYPE = new Type<>(CoolCatCanvas.rl("sound_filter"));
    public static final StreamCodec<FriendlyByteBuf, SoundFilterPayload> STREAM_CODEC =
            StreamCodec.of(SoundFilterPayload::write, SoundFilterPayload::read);

    private static void write(FriendlyByteBuf buf, SoundFilterPayload payload) {
        buf.writeResourceLocation(payload.id());
        buf.writeBoolean(payload.clear());
        // A clear omits the four floats, so read must branch on the same boolean before reading
        // any of them.
        if (!payload.clear()) {
            buf.writeFloat(payload.gain());
            buf.writeFloat(payload.gainHF());
            buf.writeFloat(payload.distortion());
            buf.writeFloat(payload.reverb());
        }
        buf.writeVarInt(payload.fadeTicks());
    }

    private static SoundFilterPayload read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        // A cleared filter is rebuilt with gain 1, gainHF 1, distortion 0 and reverb 0, because
        // those values were never sent.
        if (buf.readBoolean()) return new SoundFilterPayload(id, true, 1f, 1f, 0f, 0f, buf.readVarInt());
        // Java evaluates arguments left to right, so the floats are read back in write order.
        return new SoundFilterPayload(id, false,
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
