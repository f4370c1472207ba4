package net.lannetra.coolcatcore.api.gametest;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;

import org.jetbrains.annotations.Nullable;

/** How the framework runs one game test; a null batch takes the test's namespace. */
public record GameTestOptions(@Nullable String batch, ResourceLocation structure, Rotation rotation, int maxTicks,
                              long setupTicks, boolean required, int requiredSuccesses, int maxAttempts,
                              boolean manualOnly) {
    /** The options an annotated method declares. */
    public static GameTestOptions of(GameTest test) {
        return new GameTestOptions(test.batch().isEmpty() ? null : test.batch(), new ResourceLocation(test.structure()),
                test.rotation(), test.maxTicks(), test.setupTicks(), test.required(), test.requiredSuccesses(),
                test.maxAttempts(), test.manualOnly());
    }
}
