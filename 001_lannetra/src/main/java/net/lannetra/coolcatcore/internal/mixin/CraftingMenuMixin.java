/*
 * Lets craft-result event listeners replace the item that a crafting grid's result slot receives
 * on the server.
 */
package net.lannetra.coolcatcore.internal.mixin;

import net.lannetra.coolcatcore.api.event.v2.common.RecipeEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(CraftingMenu.class)
public abstract class CraftingMenuMixin {
    /**
     * Rewrites the first ItemStack local of slotChangedCraftingGrid at its first load, so the rest
     * of that method uses the returned stack.
     */
    @ModifyVariable(method = "slotChangedCraftingGrid", ordinal = 0, at = @At(value = "LOAD", ordinal = 0))
    private static ItemStack coolcatlib$craftResult(ItemStack result, AbstractContainerMenu menu, Level level, Player player, CraftingContainer container, ResultContainer resultSlots) {
        Recipe<?> recipe = resultSlots.getRecipeUsed();
        // Empty results, grids with no recorded recipe, client-side calls and the no-listener case
        // keep the original stack.
        if (result.isEmpty() || recipe == null || level.isClientSide() || !RecipeEvents.CRAFT_RESULT.hasListeners()) {
            return result;
        }

        // An interrupt carries the replacement stack; without one the computed result stands.
        return (ItemStack) RecipeEvents.CRAFT_RESULT.invoker().onCraftResult(player, recipe, container, result)
                .getInterrupt()
                .orElse(result);
    }
}
