/*
 * Registers game tests, from explicit consumers or from @GameTest methods found by reflection,
 * either into the vanilla registry or into a separate manual-only table. addClass names each
 * annotated method and sends it through add, which rejects duplicates and hands every test the
 * one-block-raised helper. Tests are built only when game tests and their namespace are enabled,
 * but every id is recorded either way.
 */
package net.lannetra.coolcatcore.internal.gametest;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.lannetra.coolcatcore.api.gametest.GameTest;
import net.lannetra.coolcatcore.api.gametest.GameTestOptions;
import net.lannetra.coolcatcore.api.platform.Platform;
import net.lannetra.coolcatcore.internal.core.CoolCatCore;
import net.lannetra.coolcatcore.internal.mixin.GameTestHelperAccessor;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.resources.ResourceLocation;

public final class GameTestRegistry {
    /**
     * Each id passed to add, in insertion order, including those whose test was never built.
     */
    private static final Map<ResourceLocation, GameTestOptions> TESTS = new LinkedHashMap<>();
    /**
     * Built manual-only tests by name, kept out of the vanilla registry.
     */
    private static final Map<String, TestFunction> MANUAL_ONLY = new HashMap<>();

    private GameTestRegistry() {
    }

    public static synchronized void add(ResourceLocation id, GameTestOptions options, Consumer<GameTestHelper> function) {
        if (TESTS.containsKey(id)) {
            throw new IllegalArgumentException("A game test named " + id + " is already registered");
        }

        String name = testName(id);
        // A disabled id is not built but still reaches TESTS, so reusing it later still fails.
        if (isEnabled() && isNamespaceEnabled(id.getNamespace())) {
            // Names clash ignoring case in either store; distinct ids can still collide, as
            // mod:a/b and mod:a.b both become mod.a.b.
            if (find(name).isPresent()) {
                throw new IllegalArgumentException("A game test named " + name + " (for " + id + ") is already registered");
            }

            // Batch defaults to the namespace; the function swaps the framework helper for one
            // built from the same test info.
            TestFunction test = new TestFunction(
                    options.batch() == null ? id.getNamespace() : options.batch(),
                    name,
                    options.structure().toString(),
                    options.rotation(),
                    options.maxTicks(),
                    options.setupTicks(),
                    options.required(),
                    options.requiredSuccesses(),
                    options.maxAttempts(),
                    helper -> function.accept(new CornerGameTestHelper(((GameTestHelperAccessor) helper).coolcatlib$testInfo()))
            );
            if (options.manualOnly()) {
                MANUAL_ONLY.put(name, test);
            } else {
                net.minecraft.gametest.framework.GameTestRegistry.getAllTestFunctions().add(test);
                // Register the namespace and every parent folder of the path as test class names.
                Collection<String> classes = net.minecraft.gametest.framework.GameTestRegistry.getAllTestClassNames();
                // For mod:x/y/z this adds mod, mod.x and mod.x.y.
                String prefix = id.getNamespace();
                classes.add(prefix);
                String[] folders = id.getPath().split("/");
                for (int i = 0; i < folders.length - 1; ++i) {
                    classes.add(prefix += "." + folders[i]);
                }
            }
        }

        TESTS.put(id, options);
    }

    public static List<ResourceLocation> addClass(String modId, Class<?> holder) {
        List<ResourceLocation> ids = new ArrayList<>();
        Object instance = null;

        for (Method method : holder.getDeclaredMethods()) {
            GameTest test = method.getAnnotation(GameTest.class);
            if (test == null) {
                continue;
            }

            // Any other signature aborts the rest of the class, leaving earlier methods
            // registered.
            if (method.getParameterCount() != 1 || method.getParameterTypes()[0] != GameTestHelper.class || method.getReturnType() != void.class) {
                throw new IllegalArgumentException("Game test " + holder.getName() + "." + method.getName() + " must take a GameTestHelper and return nothing");
            }

            method.setAccessible(true);
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                // One lazily built instance serves every instance test of the class; static tests
                // get a null target.
                if (instance == null) {
                    instance = construct(holder);
                }
                target = instance;
            }

            Object owner = target;
            // For class FooBarTest and method checkThing this is modid:foo_bar_test/check_thing,
            // test name modid.foo_bar_test.check_thing; a non-empty name() replaces the method
            // name.
            ResourceLocation id = new ResourceLocation(
                    modId,
                    snake(holder.getSimpleName()) + "/" + snake(test.name().isEmpty() ? method.getName() : test.name())
            );
            add(id, GameTestOptions.of(test), helper -> invoke(method, owner, helper));
            ids.add(id);
        }

        // A class without annotated methods only logs a warning and returns an empty list.
        if (ids.isEmpty()) {
            CoolCatCore.LOGGER.warn("{} has no @GameTest methods", holder.getName());
        }
        return ids;
    }

    /**
     * fabric-api.gametest enables tests whenever it is set, whatever its value; the other
     * properties must be true.
     */
    public static boolean isEnabled() {
        return Platform.isDevelopmentEnvironment()
                || Boolean.getBoolean("coolcatlib.gametest")
                || System.getProperty("fabric-api.gametest") != null
                || Boolean.getBoolean("forge.enableGameTest")
                || Boolean.getBoolean("forge.gameTestServer");
    }

    /**
     * Copies the key set under the class lock.
     */
    public static synchronized List<ResourceLocation> ids() {
        return List.copyOf(TESTS.keySet());
    }

    /**
     * Matched ignoring case, like the duplicate check in add.
     */
    public static synchronized Optional<TestFunction> findManualOnly(String name) {
        return MANUAL_ONLY.values().stream().filter(test -> test.getTestName().equalsIgnoreCase(name)).findFirst();
    }

    private static Optional<TestFunction> find(String name) {
        Optional<TestFunction> test = net.minecraft.gametest.framework.GameTestRegistry.getAllTestFunctions()
                .stream()
                .filter(function -> function.getTestName().equalsIgnoreCase(name))
                .findFirst();
        // The vanilla list is searched before the manual-only table.
        return test.isPresent() ? test : findManualOnly(name);
    }

    private static String testName(ResourceLocation id) {
        return id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /**
     * Filters only on Forge with the property set; blank entries are dropped, so ' a, ,b' allows a
     * and b, and a value of only commas and spaces allows every namespace.
     */
    private static boolean isNamespaceEnabled(String namespace) {
        String enabled = System.getProperty("forge.enabledGameTestNamespaces");
        if (enabled == null || !Platform.isForge()) {
            return true;
        }

        Set<String> namespaces = Arrays.stream(enabled.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
        return namespaces.isEmpty() || namespaces.contains(namespace);
    }

    /**
     * Reaches private no-argument constructors too.
     */
    private static Object construct(Class<?> holder) {
        try {
            Constructor<?> constructor = holder.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(holder.getName() + " has instance @GameTest methods but no no-argument constructor", e);
        }
    }

    /**
     * Runtime exceptions and errors thrown by the test are rethrown unwrapped, so the framework
     * sees them directly; checked ones are wrapped.
     */
    private static void invoke(Method method, Object target, GameTestHelper helper) {
        try {
            method.invoke(target, helper);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits camel case and acronyms, lowercases, then turns each run of other characters into one
     * underscore: HTTPServer becomes http_server, and my test! becomes my_test_.
     */
    private static String snake(String name) {
        return name
                .replaceAll("([a-z0-9])([A-Z])", "$1_$2")
                .replaceAll("([A-Z])([A-Z][a-z])", "$1_$2")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9._-]+", "_");
    }
}
