package net.lannetra.coolcatcore.api.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraft.world.level.block.Rotation;

/**
 * Marks a method taking a {@code GameTestHelper} as a game test, registered through
 * {@code GameTestRegistry.addClass}. An empty name takes the method's name; an empty batch takes the namespace.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String name() default "";

    String batch() default "";

    String structure() default "minecraft:empty";

    Rotation rotation() default Rotation.NONE;

    int maxTicks() default 100;

    long setupTicks() default 0L;

    boolean required() default true;

    int requiredSuccesses() default 1;

    int maxAttempts() default 1;

    /** Kept out of the framework's lists; reachable by name only. */
    boolean manualOnly() default false;
}
