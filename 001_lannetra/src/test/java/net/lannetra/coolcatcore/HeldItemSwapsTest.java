/*
 * Checks HeldItemSwaps.isQuiet on pairs of held stacks. A change is quiet when the item and count
 * stay the same and the tags differ only in keys marked quiet, or only in attachment values whose
 * Attachment has playsSwapAnimation false. It is also quiet when a registered predicate accepts
 * the pair.
 */
package net.lannetra.coolcatcore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lannetra.coolcatcore.api.attachment.Attachment;
import net.lannetra.coolcatcore.api.attachment.AttachmentRegistry;
import net.lannetra.coolcatcore.api.client.item.HeldItemSwaps;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class HeldItemSwapsTest {
    private static final Item SWORD = new Item("sword");
    /**
     * Created when the class loads, and its bundle lives under this tag name on the stacks built
     * below.
     */
    private static final AttachmentRegistry REGISTRY = AttachmentRegistry.create("swap_test_attachments");

    static {
        // charge has playsSwapAnimation false and mode has it true, so only charge changes can be
        // quiet.
        REGISTRY.register(new Attachment<>("charge", IntTag::valueOf, tag -> ((IntTag) tag).getAsInt(), false, false));
        REGISTRY.register(new Attachment<>("mode", IntTag::valueOf, tag -> ((IntTag) tag).getAsInt(), false, true));
    }

    private static ItemStack sword(String key, Tag value) {
        ItemStack stack = new ItemStack(SWORD);
        stack.getOrCreateTag().put(key, value);
        return stack;
    }

    /**
     * Wraps the value in a compound bundle under the registry's tag name, the layout in which
     * attachments are kept.
     */
    private static ItemStack attached(String name, int value) {
        CompoundTag bundle = new CompoundTag();
        bundle.putInt(name, value);
        return sword(REGISTRY.tagName(), bundle);
    }

    @Test
    void onlyQuietKeysFiltersAndQuietAttachmentsKeepTheHeldItem() {
        ItemStack plain = new ItemStack(SWORD);
        HeldItemSwaps.quiet("swap_test_durability");
        assertTrue(HeldItemSwaps.isQuiet(plain, sword("swap_test_durability", IntTag.valueOf(3))));
        assertFalse(HeldItemSwaps.isQuiet(plain, sword("swap_test_name", IntTag.valueOf(3))));
        // A change of count, or a change to or between empty stacks, is never quiet.
        assertFalse(HeldItemSwaps.isQuiet(plain, new ItemStack(SWORD, 2)));
        assertFalse(HeldItemSwaps.isQuiet(plain, ItemStack.EMPTY));
        assertFalse(HeldItemSwaps.isQuiet(ItemStack.EMPTY, ItemStack.EMPTY));

        assertTrue(HeldItemSwaps.isQuiet(plain, attached("charge", 5)));
        // The change stays quiet even when the charge value itself changes from 5 to 6.
        assertTrue(HeldItemSwaps.isQuiet(attached("charge", 5), attached("charge", 6)));
        assertFalse(HeldItemSwaps.isQuiet(plain, attached("mode", 1)));
        // A name with no registered attachment is not quiet.
        assertFalse(HeldItemSwaps.isQuiet(plain, attached("unknown", 1)));

        // Checked before registering, to show the key alone does not make the change quiet.
        assertFalse(HeldItemSwaps.isQuiet(plain, sword("swap_test_filtered", IntTag.valueOf(1))));
        HeldItemSwaps.register((shown, next) -> next.getTag() != null && next.getTag().contains("swap_test_filtered"));
        assertTrue(HeldItemSwaps.isQuiet(plain, sword("swap_test_filtered", IntTag.valueOf(1))));
    }
}
