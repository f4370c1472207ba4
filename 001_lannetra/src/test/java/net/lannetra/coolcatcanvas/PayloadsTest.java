/*
 * Round-trips the canvas network payloads through their stream codecs and checks both the exact
 * encoded byte count and the decoded value. The byte counts fix the wire layout. A sound-filter
 * clear carries only its fade, a rift close carries only its flag and UUID, and a VFX effect sends
 * its target as an offset and its colour in three bytes.
 */
package net.lannetra.coolcatcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.lannetra.coolcatcanvas.api.vfx.VfxParams;
import net.lannetra.coolcatcanvas.internal.sound.SoundFilterPayload;
import net.lannetra.coolcatcanvas.internal.vfx.RiftPayload;
import net.lannetra.coolcatcanvas.internal.vfx.VfxPayload;
import net.lannetra.coolcatcore.api.network.codec.StreamCodec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PayloadsTest {
    /** Encodes and decodes, checking the decoder read exactly what the encoder wrote. */
    static <T> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T value, int bytes) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        // The size is checked before decoding, so a layout change fails here even when the values
        // still round-trip.
        assertEquals(bytes, buf.readableBytes());
        T read = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return read;
    }

    private static final ResourceLocation ID = new ResourceLocation("mod", "cave");

    @Test
    void soundFilterTravelsAndAClearCarriesOnlyItsFade() {
        SoundFilterPayload set = new SoundFilterPayload(ID, false, 0.5f, 0.25f, 0.1f, 0.75f, 300);
        // 1+8 is the id "mod:cave" as a length byte plus 8 characters, 1 is the boolean, 16 is
        // four floats, and 2 is the varint 300, which exceeds 127 and so needs two bytes.
        assertEquals(set, roundTrip(SoundFilterPayload.STREAM_CODEC, set, 1 + 8 + 1 + 16 + 2));
        // With the clear flag set, the four floats are not written (1+8+1+1), and the decoder
        // fills in 1, 1, 0, 0 whatever the sender held. Only the fade of 20 survives.
        assertEquals(new SoundFilterPayload(ID, true, 1, 1, 0, 0, 20),
                roundTrip(SoundFilterPayload.STREAM_CODEC, new SoundFilterPayload(ID, true, 0.5f, 0.25f, 0.1f, 0.75f, 20), 1 + 8 + 1 + 1));
        assertEquals(new ResourceLocation("coolcatcanvas", "sound_filter"), SoundFilterPayload.TYPE.id());
        assertSame(SoundFilterPayload.TYPE, set.type());
    }

    @Test
    void riftOpensWithItsDataAndClosesWithFillers() {
        UUID uuid = UUID.randomUUID();
        RiftPayload open = new RiftPayload(true, uuid, ID, new Vec3(1.5, -64, 3e7), -1);
        // 1 is the open flag, 16 the UUID, 9 the id, 24 three doubles; the extreme coordinates
        // (-64, 3e7) show the position keeps full double precision, and the last value takes one
        // byte.
        assertEquals(open, roundTrip(RiftPayload.STREAM_CODEC, open, 1 + 16 + 9 + 24 + 1));
        // A close writes only flag and UUID (1+16); the decoder fills in the coolcatcanvas:rift
        // id, Vec3.ZERO and -1, so the sent id, position and 40 are lost.
        assertEquals(new RiftPayload(false, uuid, new ResourceLocation("coolcatcanvas", "rift"), Vec3.ZERO, -1),
                roundTrip(RiftPayload.STREAM_CODEC, new RiftPayload(false, uuid, ID, new Vec3(1, 2, 3), 40), 1 + 16));
        assertEquals(new ResourceLocation("coolcatcanvas", "rift"), RiftPayload.TYPE.id());
    }

    @Test
    void vfxSendsTheTargetAsAnOffsetAndTheColourInThreeBytes() {
        VfxParams params = new VfxParams(new Vec3(1000, 64, -20), new Vec3(1000.25, 66, -30), 0x80FF1020, 1.5f);
        // 9 is the id, 24 the position as doubles, 12 the target as three floats, 3 the colour and
        // 4 the scale.
        VfxPayload read = roundTrip(VfxPayload.STREAM_CODEC, new VfxPayload(ID, params), 9 + 24 + 12 + 3 + 4);
        // The target offset (0.25, 2, -10) is exact in float, so the target comes back equal; the
        // colour loses its top byte, 0x80FF1020 becoming 0xFF1020.
        assertEquals(new VfxParams(params.position(), params.target(), 0xFF1020, 1.5f), read.params());
        assertEquals(ID, read.effect());
        assertEquals(new ResourceLocation("coolcatcanvas", "vfx"), VfxPayload.TYPE.id());
    }
}
