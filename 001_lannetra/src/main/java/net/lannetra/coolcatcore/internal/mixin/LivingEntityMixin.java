/*
 * Fires an equipment-change event for each hand and armor slot whose stack differs from the last
 * one the entity recorded, on the server and only when listeners exist. The shadowed accessors
 * read the recorded and current stacks, and equipmentHasChanged decides what counts as a change.
 */
package net.lannetra.coolcatcore.internal.mixin;

import java.util.Map;

import net.lannetra.coolcatcore.api.event.v2.common.LivingEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    @Shadow
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    @Shadow
    public abstract boolean equipmentHasChanged(ItemStack oldStack, ItemStack newStack);

    /**
     * The throwing bodies are placeholders; Mixin binds these shadows to the target's private
     * methods.
     */
    @Shadow
    private ItemStack getLastHandItem(EquipmentSlot slot) {
        throw new AssertionError();
    }

    @Shadow
    private ItemStack getLastArmorItem(EquipmentSlot slot) {
        throw new AssertionError();
    }

    /**
     * Injected at the head, so the comparison uses the recorded stacks before the target method
     * body runs.
     */
    @Inject(method = "collectEquipmentChanges", at = @At("HEAD"))
    private void coolcatlib$equipmentChanges(CallbackInfoReturnable<Map<EquipmentSlot, ItemStack>> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide() || !LivingEvents.EQUIPMENT_CHANGE.hasListeners()) {
            return;
        }

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous;
            // Slot types other than hand and armor are skipped without an event.
            if (slot.getType() == EquipmentSlot.Type.HAND) {
                previous = this.getLastHandItem(slot);
            } else if (slot.getType() == EquipmentSlot.Type.ARMOR) {
                previous = this.getLastArmorItem(slot);
            } else {
                continue;
            }

            ItemStack current = this.getItemBySlot(slot);
            if (this.equipmentHasChanged(previous, current)) {
                LivingEvents.EQUIPMENT_CHANGE.invoker().onEquipmentChange(self, slot, previous, current);
            }
        }
    }
}
