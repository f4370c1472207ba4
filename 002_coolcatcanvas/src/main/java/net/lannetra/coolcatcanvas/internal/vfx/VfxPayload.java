package net.lannetra.coolcatcanvas.internal.vfx;

import net.lannetra.coolcatcanvas.api.vfx.VfxParams;
import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record VfxPayload(
        class_2960 effect,
        VfxParams params
) implements CustomPacketPayload {
    public static final Type<VfxPayload> TYPE = new Type<>(CoolCatCanvas.rl("vfx"));

    public static final StreamCodec<class_2540, VfxPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    private static void write(class_2540 buf, VfxPayload payload) {
        buf.method_10812(payload.effect);
        var params = payload.params;
        buf.writeDouble(params.position().field_1352);
        buf.writeDouble(params.position().field_1351);
        buf.writeDouble(params.position().field_1350);
        // Target is sent as a float offset relative to the position
        buf.writeFloat((float) (params.target().field_1352 - params.position().field_1352));
        buf.writeFloat((float) (params.target().field_1351 - params.position().field_1351));
        buf.writeFloat((float) (params.target().field_1350 - params.position().field_1350));
        // Only the low 24 bits of color are sent, so any top byte is dropped; 0x80FF0000 arrives
        // as 0xFF0000.
        buf.writeMedium(params.color() & 0xFFFFFF);
        buf.writeFloat(params.scale());
    }

    private static VfxPayload read(class_2540 buf) {
        var effect = buf.method_10810();
        var position = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // The float offsets are added back to the double position. The target therefore returns
        // only to float precision: position x 1000.0 with target x 1000.25 sends 0.25.
        var target = position.method_1031(buf.readFloat(), buf.readFloat(), buf.readFloat());
        // Read unsigned, so the decoded color always lies in 0 to 0xFFFFFF.
        var color = buf.readUnsignedMedium();
        var scale = buf.readFloat();
        return new VfxPayload(effect, new VfxParams(position, target, color, scale));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
