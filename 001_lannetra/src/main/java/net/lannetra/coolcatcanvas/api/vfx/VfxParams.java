package net.lannetra.coolcatcanvas.api.vfx;

import net.minecraft.world.phys.Vec3;

/**
 * Where and how a VFX effect plays.
 *
 * @param position where it starts
 * @param target   where it points or travels to
 * @param color    its RGB colour
 * @param scale    its size
 */
public record VfxParams(Vec3 position, Vec3 target, int color, float scale) {
}
