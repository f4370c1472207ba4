/*
 * Mixin generates the bodies of both static setters, which write straight into EffectInstance's
 * private static fields lastAppliedEffect and lastProgramId.
 */
package net.lannetra.coolcatcanvas.internal.mixin.client;

import net.minecraft.client.renderer.EffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setters for {@link EffectInstance}'s static GL-state cache. */
@Mixin(EffectInstance.class)
public interface EffectInstanceAccessor {

    @Accessor("lastAppliedEffect")
    static void coolcatcanvas$setLastAppliedEffect(EffectInstance effect) {
        // Reached only if the mixin was not applied.
        throw new AssertionError();
    }

    @Accessor("lastProgramId")
    static void coolcatcanvas$setLastProgramId(int programId) {
        throw new AssertionError();
    }
}
