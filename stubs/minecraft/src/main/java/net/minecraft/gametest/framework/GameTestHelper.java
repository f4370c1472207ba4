// Stand-in for Minecraft 1.20.1's GameTestHelper: converts between test-relative and world positions (Rotation.NONE only; other rotations throw).
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) { this.testInfo = testInfo; }

    public ServerLevel getLevel() { return testInfo.getLevel(); }

    public BlockPos absolutePos(BlockPos pos) { return origin().offset(pos); }

    public BlockPos relativePos(BlockPos pos) { return pos.subtract(origin()); }

    public Vec3 absoluteVec(Vec3 relativeVec3) {
        BlockPos origin = origin();
        return relativeVec3.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public Vec3 relativeVec(Vec3 absoluteVec3) {
        BlockPos origin = origin();
        return absoluteVec3.subtract(origin.getX(), origin.getY(), origin.getZ());
    }

    /**
     * Vanilla rotates each position about the structure block; this stub only translates by the
     * origin, which gives the same result for Rotation.NONE.
     */
    private BlockPos origin() {
        if (testInfo.getRotation() != Rotation.NONE) throw new UnsupportedOperationException("Stand-in supports Rotation.NONE only, not " + testInfo.getRotation());
        return testInfo.getStructureBlockPos();
    }
}
