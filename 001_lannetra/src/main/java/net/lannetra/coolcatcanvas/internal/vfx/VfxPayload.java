/*
 * Serializes a VFX effect id together with its parameters. The position goes out as three doubles,
 * the target as a float offset from it, the color as a 24-bit medium and the scale as a float.
 * read rebuilds the absolute target by adding the offset back onto the decoded position.
 */
package net.lannetra.coolcatcanvas.internal.vfx;

import net.lannetra.coolcatcanvas.api.vfx.VfxParams;
import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Carries a named VFX effect together with its {@link VfxParams}. */
public record VfxPayload(ResourceLocation effect, VfxParams params) implements CustomPacketPayload {
    public static final Type<VfxPayload> TYPE = new Type<>(CoolCatCanvas.rl("vfx"));
    public static final StreamCodec<FriendlyByteBuf, VfxPayload> STREAM_CODEC =
            StreamCodec.of(VfxPayload::write, VfxPayload::read);

    private static void write(FriendlyByteBuf buf, VfxPayload payload) {
        buf.writeResourceLocation(payload.effect());
        VfxParams params = payload.params();
        buf.writeDouble(params.position().x);
        buf.writeDouble(params.position().y);
        buf.writeDouble(params.position().z);
        // A small offset keeps float precision that absolute coordinates far from the origin would
        // lose: position x 1000.25 with target x 1003.75 sends 3.5, and read restores 1003.75.
        buf.writeFloat((float) (params.target().x - params.position().x)); // target as a relative Δ
        buf.writeFloat((float) (params.target().y - params.position().y));
        buf.writeFloat((float) (params.target().z - params.position().z));
        // Only the low 24 bits survive and the top byte is dropped, so 0xFF336699 is sent as
        // 0x336699.
        buf.writeMedium(params.color() & 0xFFFFFF);
        buf.writeFloat(params.scale());
    }

    private static VfxPayload read(FriendlyByteBuf buf) {
        ResourceLocation effect = buf.readResourceLocation();
        Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 target = position.add(buf.readFloat(), buf.readFloat(), buf.readFloat());
        // The unsigned read keeps the color within 0 to 0xFFFFFF, so it never comes back negative.
        int color = buf.readUnsignedMedium();
        float scale = buf.readFloat();
        return new VfxPayload(effect, new VfxParams(position, target, color, scale));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
