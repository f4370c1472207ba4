// Stand-in for Minecraft 1.20.1's ResultContainer: the single result slot and the recipe that produced it.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

import org.jetbrains.annotations.Nullable;

public class ResultContainer {
    private ItemStack item = ItemStack.EMPTY;
    @Nullable private Recipe<?> recipeUsed;

    public ItemStack getItem(int slot) { return slot == 0 ? item : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) { item = stack; }

    public void setRecipeUsed(@Nullable Recipe<?> recipe) { recipeUsed = recipe; }

    @Nullable
    public Recipe<?> getRecipeUsed() { return recipeUsed; }
}
