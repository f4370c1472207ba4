// Stand-in for Minecraft 1.20.1's Lighting: the level's two diffuse lights, transformed by a matrix into the shader lights.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class Lighting {
    private static final Vector3f DIFFUSE_LIGHT_0 = new Vector3f(0.2F, 1.0F, -0.7F).normalize();
    private static final Vector3f DIFFUSE_LIGHT_1 = new Vector3f(-0.2F, 1.0F, 0.7F).normalize();

    /** Like vanilla, the lights are transformed as points (w = 1), so a translation in the matrix moves them. */
    public static void setupLevel(Matrix4f matrix) {
        Vector4f light0 = matrix.transform(new Vector4f(DIFFUSE_LIGHT_0, 1.0F));
        Vector4f light1 = matrix.transform(new Vector4f(DIFFUSE_LIGHT_1, 1.0F));
        RenderSystem.setShaderLights(new Vector3f(light0.x, light0.y, light0.z), new Vector3f(light1.x, light1.y, light1.z));
    }

    /** The lights the GUI draws its items with: the two diffuse lights turned by a fixed matrix. */
    public static void setupFor3DItems() {
        setupLevel(new Matrix4f().scaling(1.0F, -1.0F, 1.0F).rotateY((float) Math.toRadians(-22.5)).rotateX((float) Math.toRadians(135.0)));
    }
}
