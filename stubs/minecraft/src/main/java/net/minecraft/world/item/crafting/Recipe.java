// Stand-in for Minecraft 1.20.1's Recipe: matching a container and assembling its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C> {
    boolean matches(C container, Level level);

    ItemStack assemble(C container, RegistryAccess registries);
}
