// Stand-in for Minecraft 1.20.1's LivingEntity: equipment slots and the per-tick equipment change detection.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Vanilla leaves slot storage to subclasses through abstract getItemBySlot and setItemSlot; this
 * stub stores the slots here.
 */
public class LivingEntity extends Entity {
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] lastHandItemStacks = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] lastArmorItemStacks = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};

    public LivingEntity(Level level) { super(level); }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return (slot.getType() == EquipmentSlot.Type.HAND ? handItems : armorItems)[slot.getIndex()];
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        (slot.getType() == EquipmentSlot.Type.HAND ? handItems : armorItems)[slot.getIndex()] = stack;
    }

    @Override
    public void tick() {
        super.tick();
        detectEquipmentUpdates();
    }

    private void detectEquipmentUpdates() {
        // Vanilla uses these changes for attribute modifiers and equipment packets; this stub
        // discards the returned map.
        collectEquipmentChanges();
    }

    @Nullable
    private Map<EquipmentSlot, ItemStack> collectEquipmentChanges() {
        Map<EquipmentSlot, ItemStack> changes = null;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = slot.getType() == EquipmentSlot.Type.HAND ? getLastHandItem(slot) : getLastArmorItem(slot);
            ItemStack current = getItemBySlot(slot);
            if (equipmentHasChanged(previous, current)) {
                if (changes == null) changes = new EnumMap<>(EquipmentSlot.class);
                changes.put(slot, current);
                (slot.getType() == EquipmentSlot.Type.HAND ? lastHandItemStacks : lastArmorItemStacks)[slot.getIndex()] = current.copy();
            }
        }
        return changes;
    }

    private ItemStack getLastHandItem(EquipmentSlot slot) { return lastHandItemStacks[slot.getIndex()]; }

    private ItemStack getLastArmorItem(EquipmentSlot slot) { return lastArmorItemStacks[slot.getIndex()]; }

    public boolean equipmentHasChanged(ItemStack oldStack, ItemStack newStack) { return !ItemStack.matches(newStack, oldStack); }
}
