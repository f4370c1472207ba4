// Stand-in for Minecraft 1.20.1's EffectInstance: only vanilla's static cache of the last applied effect and GL program.
package net.minecraft.client.renderer;

public class EffectInstance {
    private static EffectInstance lastAppliedEffect;
    private static int lastProgramId = -1;
}
