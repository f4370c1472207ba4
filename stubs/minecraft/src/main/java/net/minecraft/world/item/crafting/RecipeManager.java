// Stand-in for Minecraft 1.20.1's RecipeManager: holds crafting recipes and finds the first one matching a grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<Recipe<CraftingContainer>> recipes = new ArrayList<>();

    public void add(Recipe<CraftingContainer> recipe) { recipes.add(recipe); }

    public Optional<Recipe<CraftingContainer>> getRecipeFor(CraftingContainer container, Level level) {
        return recipes.stream().filter(recipe -> recipe.matches(container, level)).findFirst();
    }
}
