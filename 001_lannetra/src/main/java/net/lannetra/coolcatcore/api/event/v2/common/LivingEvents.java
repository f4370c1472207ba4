package net.lannetra.coolcatcore.api.event.v2.common;

import net.lannetra.coolcatcore.api.event.v2.Event;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Events about living entities. */
public final class LivingEvents {
    /** On the server, once for each hand or armour slot whose stack changed since the last check. */
    public static final Event<EquipmentChange> EQUIPMENT_CHANGE = new Event<>(listeners -> (entity, slot, previous, current) -> {
        for (EquipmentChange listener : listeners) {
            listener.onEquipmentChange(entity, slot, previous, current);
        }
    });

    private LivingEvents() {
    }

    @FunctionalInterface
    public interface EquipmentChange {
        void onEquipmentChange(LivingEntity entity, EquipmentSlot slot, ItemStack previous, ItemStack current);
    }
}
