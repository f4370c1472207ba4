// Stand-in for Minecraft 1.20.1's CraftingContainer (an interface there, implemented by TransientCraftingContainer): a grid of stacks.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class CraftingContainer {
    private final ItemStack[] items;

    public CraftingContainer(int width, int height) {
        this.items = new ItemStack[width * height];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
}
