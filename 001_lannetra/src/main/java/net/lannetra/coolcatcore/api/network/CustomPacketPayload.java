package net.lannetra.coolcatcore.api.network;

import net.minecraft.resources.ResourceLocation;

/** A packet body that names its own type. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id a payload travels under. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
