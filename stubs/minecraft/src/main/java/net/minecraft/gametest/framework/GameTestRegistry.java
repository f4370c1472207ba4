// Stand-in for Minecraft 1.20.1's GameTestRegistry: the framework's mutable lists of test functions and test class names.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GameTestRegistry {
    private static final Collection<TestFunction> TEST_FUNCTIONS = new ArrayList<>();
    private static final Set<String> TEST_CLASS_NAMES = new HashSet<>();

    public static Collection<TestFunction> getAllTestFunctions() { return TEST_FUNCTIONS; }

    public static Set<String> getAllTestClassNames() { return TEST_CLASS_NAMES; }
}
