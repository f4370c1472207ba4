package net.lannetra.coolcatcore.api.attachment;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/**
 * A named value that the library keeps on an item or an entity, stored as NBT.
 *
 * @param name               the entry's key in its registry's NBT bundle
 * @param writer             turns a value into NBT
 * @param reader             reads a value back from NBT
 * @param copyOnDeath        whether a respawned player keeps the value
 * @param playsSwapAnimation whether changing the value on a held item plays the swap animation
 * @param <T>                the value type
 */
public record Attachment<T>(String name, Function<T, Tag> writer, Function<Tag, T> reader, boolean copyOnDeath,
                            boolean playsSwapAnimation) {
}
