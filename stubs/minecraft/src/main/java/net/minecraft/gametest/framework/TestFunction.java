// Stand-in for Minecraft 1.20.1's TestFunction: a named game test's settings and body.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.world.level.block.Rotation;

public class TestFunction {
    private final String batchName;
    private final String testName;
    private final String structureName;
    private final Rotation rotation;
    private final int maxTicks;
    private final long setupTicks;
    private final boolean required;
    private final int requiredSuccesses;
    private final int maxAttempts;
    private final Consumer<GameTestHelper> function;

    public TestFunction(String batchName, String testName, String structureName, Rotation rotation, int maxTicks, long setupTicks,
                        boolean required, int requiredSuccesses, int maxAttempts, Consumer<GameTestHelper> function) {
        this.batchName = batchName;
        this.testName = testName;
        this.structureName = structureName;
        this.rotation = rotation;
        this.maxTicks = maxTicks;
        this.setupTicks = setupTicks;
        this.required = required;
        this.requiredSuccesses = requiredSuccesses;
        this.maxAttempts = maxAttempts;
        this.function = function;
    }

    public void run(GameTestHelper helper) { function.accept(helper); }

    public String getBatchName() { return batchName; }

    public String getTestName() { return testName; }

    public String getStructureName() { return structureName; }

    public Rotation getRotation() { return rotation; }

    public int getMaxTicks() { return maxTicks; }

    public long getSetupTicks() { return setupTicks; }

    public boolean isRequired() { return required; }

    public int getRequiredSuccesses() { return requiredSuccesses; }

    public int getMaxAttempts() { return maxAttempts; }
}
