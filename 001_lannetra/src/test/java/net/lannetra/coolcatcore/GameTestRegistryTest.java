/*
 * Checks the library's GameTestRegistry. addClass turns annotated methods into namespaced ids
 * under a snake_case folder named for the class and registers them with vanilla's framework, while
 * manual-only tests stay out of vanilla's lists. Duplicate or clashing ids and bad signatures are
 * rejected, and isEnabled is decided by system properties.
 */
package net.lannetra.coolcatcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.lannetra.coolcatcore.api.gametest.GameTest;
import net.lannetra.coolcatcore.api.gametest.GameTestOptions;
import net.lannetra.coolcatcore.internal.gametest.GameTestRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GameTestRegistryTest {
    static {
        // Set in the static initialiser so registration is enabled before any test runs;
        // anyOneFlagEnablesTests puts it back in its finally block.
        System.setProperty("coolcatlib.gametest", "true");
    }

    /**
     * MyHTTPTests becomes my_http_tests, so a run of capitals turns into one word.
     */
    static final class MyHTTPTests {
        static GameTestHelper helper;

        /**
         * An instance method; it stores its helper so the run test can inspect it afterwards.
         */
        @GameTest
        void placeBlock(GameTestHelper helper) {
            MyHTTPTests.helper = helper;
        }

        /**
         * The name "Slow Run" becomes slow_run; the batch and manualOnly settings are checked
         * below.
         */
        @GameTest(name = "Slow Run", batch = "slow", manualOnly = true)
        static void other(GameTestHelper helper) {
        }
    }

    static final class WrongSignature {
        /**
         * Its parameter is not a GameTestHelper, so addClass throws.
         */
        @GameTest
        static void bad(String helper) {
        }
    }

    /**
     * Finds vanilla's TestFunction by its dotted name, as in gtr.my_http_tests.place_block.
     */
    private static TestFunction framework(String name) {
        return net.minecraft.gametest.framework.GameTestRegistry.getAllTestFunctions().stream()
                .filter(test -> test.getTestName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void addClassRegistersSnakeCaseTestsAndTheirFolders() {
        List<ResourceLocation> ids = GameTestRegistry.addClass("gtr", MyHTTPTests.class);
        assertEquals(Set.of(new ResourceLocation("gtr", "my_http_tests/place_block"), new ResourceLocation("gtr", "my_http_tests/slow_run")), Set.copyOf(ids));
        assertTrue(GameTestRegistry.ids().containsAll(ids));
        // The id's slashes become dots in the framework name; with an empty batch, the batch is
        // the namespace "gtr".
        assertEquals("gtr", framework("gtr.my_http_tests.place_block").getBatchName());
        assertTrue(net.minecraft.gametest.framework.GameTestRegistry.getAllTestClassNames().containsAll(Set.of("gtr", "gtr.my_http_tests")));
        // findManualOnly matches the upper-case name, so its lookup ignores case, and the test
        // keeps its own "slow" batch.
        assertEquals("slow", GameTestRegistry.findManualOnly("GTR.MY_HTTP_TESTS.SLOW_RUN").orElseThrow().getBatchName());
        assertTrue(net.minecraft.gametest.framework.GameTestRegistry.getAllTestFunctions().stream()
                .noneMatch(test -> test.getTestName().equals("gtr.my_http_tests.slow_run")));
    }

    @Test
    void theFrameworkRunsARegisteredTestWithTheCornerHelper() {
        // Registered under "gtrrun" so its ids don't collide with the "gtr" ones, since a
        // duplicate id throws.
        GameTestRegistry.addClass("gtrrun", MyHTTPTests.class);
        GameTestInfo info = new GameTestInfo(framework("gtrrun.my_http_tests.place_block"), Rotation.NONE, new ServerLevel(Level.OVERWORLD));
        info.setStructureBlockPos(new BlockPos(10, 64, -3));
        info.startTest();
        assertNull(info.getError());

        GameTestHelper corner = MyHTTPTests.helper;
        // The helper handed to the test has its origin one block above a plain helper's.
        assertEquals(new GameTestHelper(info).absolutePos(BlockPos.ZERO).above(), corner.absolutePos(BlockPos.ZERO));
        assertEquals(new BlockPos(1, 2, 3), corner.relativePos(corner.absolutePos(new BlockPos(1, 2, 3))));
        assertEquals(new Vec3(0.5, 0.25, 2), corner.relativeVec(corner.absoluteVec(new Vec3(0.5, 0.25, 2))));
        // The structure block is at (10, 64, -3), so the origin is (10, 65, -3), and (0.5, 0.25,
        // 2) maps to (10.5, 65.25, -1).
        assertEquals(new Vec3(10.5, 65.25, -1), corner.absoluteVec(new Vec3(0.5, 0.25, 2)));
    }

    @Test
    void badRegistrationsThrowAndLeaveNothingBehind() {
        // These match the annotation defaults, with a null batch.
        GameTestOptions options = new GameTestOptions(null, new ResourceLocation("minecraft:empty"), Rotation.NONE, 100, 0, true, 1, 1, false);
        ResourceLocation id = new ResourceLocation("gtrbad", "a/b");
        GameTestRegistry.add(id, options, helper -> { });
        assertThrows(IllegalArgumentException.class, () -> GameTestRegistry.add(id, options, helper -> { }));
        // "a.b" clashes with "a/b" because both map to the framework name gtrbad.a.b; it is
        // rejected and not recorded.
        ResourceLocation clash = new ResourceLocation("gtrbad", "a.b");
        assertThrows(IllegalArgumentException.class, () -> GameTestRegistry.add(clash, options, helper -> { }));
        assertFalse(GameTestRegistry.ids().contains(clash));

        assertThrows(IllegalArgumentException.class, () -> GameTestRegistry.addClass("gtrbad", WrongSignature.class));
        // A class with no annotated methods yields an empty list rather than an error.
        assertEquals(List.of(), GameTestRegistry.addClass("gtrbad", String.class));
    }

    @Test
    void anyOneFlagEnablesTests() {
        try {
            System.clearProperty("coolcatlib.gametest");
            assertFalse(GameTestRegistry.isEnabled());
            // Setting fabric-api.gametest, even to an empty value, enables tests.
            System.setProperty("fabric-api.gametest", "");
            assertTrue(GameTestRegistry.isEnabled());
            System.clearProperty("fabric-api.gametest");
            // forge.gameTestServer alone does not enable them here.
            System.setProperty("forge.gameTestServer", "yes");
            assertFalse(GameTestRegistry.isEnabled());
        } finally {
            // Restores the flags so other tests in this class still find registration enabled.
            System.clearProperty("forge.gameTestServer");
            System.setProperty("coolcatlib.gametest", "true");
        }
    }
}
