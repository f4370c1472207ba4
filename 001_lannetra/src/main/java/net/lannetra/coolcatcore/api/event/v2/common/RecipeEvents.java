package net.lannetra.coolcatcore.api.event.v2.common;

import net.lannetra.coolcatcore.api.event.v2.Event;
import net.lannetra.coolcatcore.api.event.v2.EventResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/** Events about recipes. */
public final class RecipeEvents {
    /** When the crafting grid yields a result on the server; an interrupt's {@link ItemStack} replaces it. */
    public static final Event<CraftResult> CRAFT_RESULT = new Event<>(listeners -> (player, recipe, container, result) ->
            EventResult.first(listeners, listener -> listener.onCraftResult(player, recipe, container, result)));

    private RecipeEvents() {
    }

    @FunctionalInterface
    public interface CraftResult {
        EventResult onCraftResult(Player player, Recipe<?> recipe, CraftingContainer container, ItemStack result);
    }
}
