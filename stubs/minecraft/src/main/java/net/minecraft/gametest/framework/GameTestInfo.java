// Stand-in for Minecraft 1.20.1's GameTestInfo: one test run's function, level, rotation and structure position; startTest runs it, recording an exception as the failure.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;

import org.jetbrains.annotations.Nullable;

public class GameTestInfo {
    private final TestFunction testFunction;
    private final Rotation rotation;
    private final ServerLevel level;
    @Nullable private BlockPos structureBlockPos;
    @Nullable private Throwable error;

    public GameTestInfo(TestFunction testFunction, Rotation rotation, ServerLevel level) {
        this.testFunction = testFunction;
        this.rotation = rotation;
        this.level = level;
    }

    public void setStructureBlockPos(BlockPos pos) { structureBlockPos = pos; }

    @Nullable
    public BlockPos getStructureBlockPos() { return structureBlockPos; }

    public ServerLevel getLevel() { return level; }

    public Rotation getRotation() { return rotation; }

    /** Runs the function; as in vanilla an Exception is caught and recorded (an Error propagates). */
    public void startTest() {
        try {
            testFunction.run(new GameTestHelper(this));
        } catch (Exception e) {
            error = e;
        }
    }

    @Nullable
    public Throwable getError() { return error; }
}
