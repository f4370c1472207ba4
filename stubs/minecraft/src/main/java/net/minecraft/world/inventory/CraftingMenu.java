// Stand-in for Minecraft 1.20.1's CraftingMenu: a 3x3 grid and result slot recomputed from the level's recipes.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new CraftingContainer(3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player player;

    public CraftingMenu(Player player) { this.player = player; }

    public CraftingContainer getCraftSlots() { return craftSlots; }

    public ResultContainer getResultSlots() { return resultSlots; }

    /** Unlike vanilla, this runs on both sides. */
    public void slotsChanged() {
        slotChangedCraftingGrid(this, player.level(), player, craftSlots, resultSlots);
    }

    protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, Level level, Player player, CraftingContainer container, ResultContainer resultSlots) {
        ItemStack result = ItemStack.EMPTY;
        Optional<Recipe<CraftingContainer>> recipe = level.getRecipeManager().getRecipeFor(container, level);
        // Vanilla also asks ResultContainer whether the player may use the recipe and sends the
        // result to the client; this stub does neither.
        if (recipe.isPresent()) {
            resultSlots.setRecipeUsed(recipe.get());
            result = recipe.get().assemble(container, level.registryAccess());
        }
        resultSlots.setItem(0, result);
    }
}
