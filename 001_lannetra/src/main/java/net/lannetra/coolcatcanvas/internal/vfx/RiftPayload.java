/*
 * Network payload that opens or closes a rift identified by a UUID. Opening carries a spec
 * location, a world position and an open duration. Closing sends only the flag and the UUID, and
 * read fills the other fields with fixed values.
 */
package net.lannetra.coolcatcanvas.internal.vfx;

import java.util.UUID;

import net.lannetra.coolcatcanvas.internal.core.CoolCatCanvas;
import net.lannetra.coolcatcore.api.network.CustomPacketPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record RiftPayload(boolean open, UUID id, ResourceLocation spec, Vec3 position, int openTicks)
        implements CustomPacketPayload {
    public static final Type<RiftPayload> TYPE = new Type<>(CoolCatCanvas.rl("rift"));
    public static final StreamCodec<FriendlyByteBuf, RiftPayload> STREAM_CODEC =
            StreamCodec.of(RiftPayload::write, RiftPayload::read);

    private static void write(FriendlyByteBuf buf, RiftPayload payload) {
        buf.writeBoolean(payload.open());
        buf.writeUUID(payload.id());
        if (payload.open()) {
            buf.writeResourceLocation(payload.spec());
            buf.writeDouble(payload.position().x);
            buf.writeDouble(payload.position().y);
            buf.writeDouble(payload.position().z);
            // A varint spends five bytes on any negative number, so the shift makes -1 go out as 0
            // in one byte; openTicks 20 is sent as 21 and read back as 20.
            buf.writeVarInt(payload.openTicks() + 1); // shifted by one, undone in read
        }
    }

    private static RiftPayload read(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        UUID id = buf.readUUID();
        // A close carries no spec or position, so read returns rl("rift"), Vec3.ZERO and -1 ticks,
        // which keeps every record field non-null.
        if (!open) return new RiftPayload(false, id, CoolCatCanvas.rl("rift"), Vec3.ZERO, -1);
        return new RiftPayload(true, id, buf.readResourceLocation(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readVarInt() - 1);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
