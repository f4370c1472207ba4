// Stand-in for Minecraft 1.20.1's Level: dimension key, side flag, registry access and a recipe manager.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;

public class Level {
    private static final ResourceLocation DIMENSION_REGISTRY = new ResourceLocation("dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    /**
     * Vanilla levels share the server's manager; each stub level has its own.
     */
    private final RecipeManager recipeManager = new RecipeManager();

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    /**
     * Vanilla returns real registries; this stub always gives RegistryAccess.EMPTY.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public RecipeManager getRecipeManager() { return recipeManager; }
}
