/*
 * Checks that ShakePayload's stream codec writes a shake in a fixed layout and reads it back
 * unchanged, and that the payload carries the id coolcatcanvas:shake.
 */
package net.lannetra.coolcatcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import net.lannetra.coolcatcanvas.internal.vfx.ShakePayload;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ShakePayloadTest {
    @Test
    void travelsAsThreeDoublesTwoFloatsAndAVarInt() {
        ShakePayload shake = new ShakePayload(new Vec3(1, 2.5, -3), 8f, 12.5f, 300);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ShakePayload.STREAM_CODEC.encode(buf, shake);
        // Three doubles take 24 bytes and two floats take 8. The duration 300 needs 9 bits, and a
        // VarInt carries 7 bits per byte, so it takes 2 bytes.
        assertEquals(24 + 8 + 2, buf.readableBytes());
        assertEquals(shake, ShakePayload.STREAM_CODEC.decode(buf));
        // Decoding consumes the whole buffer, with nothing left over.
        assertEquals(0, buf.readableBytes());
        assertEquals(new ResourceLocation("coolcatcanvas", "shake"), shake.type().id());
    }
}
