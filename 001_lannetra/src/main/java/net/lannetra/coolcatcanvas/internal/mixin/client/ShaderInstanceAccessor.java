/*
 * Mixin generates the bodies of both static setters, which write straight into ShaderInstance's
 * private static fields lastAppliedShader and lastProgramId.
 */
package net.lannetra.coolcatcanvas.internal.mixin.client;

import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setters for {@link ShaderInstance}'s static GL-state cache. */
@Mixin(ShaderInstance.class)
public interface ShaderInstanceAccessor {

    @Accessor("lastAppliedShader")
    static void coolcatcanvas$setLastAppliedShader(ShaderInstance shader) {
        // Reached only if the mixin was not applied.
        throw new AssertionError();
    }

    @Accessor("lastProgramId")
    static void coolcatcanvas$setLastProgramId(int programId) {
        throw new AssertionError();
    }
}
