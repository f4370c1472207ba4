// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: an empty base for menus.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
