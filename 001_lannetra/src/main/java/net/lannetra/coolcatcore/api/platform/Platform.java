package net.lannetra.coolcatcore.api.platform;

/** Facts about the mod loader the library runs on. */
public final class Platform {
    private Platform() {
    }

    /** Whether the game runs from a development workspace; Fabric Loader marks it with {@code fabric.development}. */
    public static boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** Whether the loader is Forge; this build runs on Fabric only. */
    public static boolean isForge() {
        return false;
    }
}
