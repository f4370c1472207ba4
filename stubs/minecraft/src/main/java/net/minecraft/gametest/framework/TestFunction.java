// Stand-in for Minecraft 1.20.1's TestFunction: a named game test's batch, name and body; the scheduling settings are taken and not kept, as no caller reads them.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.world.level.block.Rotation;

public class TestFunction {
    private final String batchName;
    private final String testName;
    private final Consumer<GameTestHelper> function;

    public TestFunction(String batchName, String testName, String structureName, Rotation rotation, int maxTicks, long setupTicks,
                        boolean required, int requiredSuccesses, int maxAttempts, Consumer<GameTestHelper> function) {
        this.batchName = batchName;
        this.testName = testName;
        this.function = function;
    }

    public void run(GameTestHelper helper) { function.accept(helper); }

    public String getBatchName() { return batchName; }

    public String getTestName() { return testName; }
}
