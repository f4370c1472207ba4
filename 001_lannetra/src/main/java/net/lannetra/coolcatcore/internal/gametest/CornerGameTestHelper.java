/*
 * Shifts every game test coordinate one block up from the base helper: conversions to absolute add
 * one to y first, and conversions back subtract it afterwards, so relative (2,0,3) and the base
 * helper's (2,1,3) name the same block.
 */
package net.lannetra.coolcatcore.internal.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.world.phys.Vec3;

final class CornerGameTestHelper extends GameTestHelper {
    CornerGameTestHelper(GameTestInfo testInfo) {
        super(testInfo);
    }

    @Override
    public BlockPos absolutePos(BlockPos pos) {
        return super.absolutePos(pos.above());
    }

    @Override
    public BlockPos relativePos(BlockPos pos) {
        return super.relativePos(pos).below();
    }

    @Override
    public Vec3 absoluteVec(Vec3 relativeVec3) {
        return super.absoluteVec(relativeVec3.add(0.0, 1.0, 0.0));
    }

    @Override
    public Vec3 relativeVec(Vec3 absoluteVec3) {
        return super.relativeVec(absoluteVec3).subtract(0.0, 1.0, 0.0);
    }
}
