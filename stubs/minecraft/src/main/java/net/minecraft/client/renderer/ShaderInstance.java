// Stand-in for Minecraft 1.20.1's ShaderInstance: only vanilla's static cache of the last applied shader and GL program.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private static ShaderInstance lastAppliedShader;
    private static int lastProgramId = -1;
}
