/*
 * Mixin accessor for GameTestHelper's private testInfo field, so library code can reach the
 * running test's GameTestInfo from a helper.
 */
package net.lannetra.coolcatcore.internal.mixin;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the test a {@link GameTestHelper} belongs to. */
@Mixin(GameTestHelper.class)
public interface GameTestHelperAccessor {
    @Accessor("testInfo")
    GameTestInfo coolcatlib$testInfo();
}
