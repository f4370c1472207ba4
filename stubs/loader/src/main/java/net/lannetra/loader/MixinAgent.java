// Stand-in for Fabric Loader's mixin application: a Java agent that reads every fabric.mod.json on the
// class path and applies the mixin configs they name with SpongePowered Mixin, on the client side.
package net.lannetra.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.include.com.google.gson.Gson;
import org.spongepowered.include.com.google.gson.JsonElement;
import org.spongepowered.include.com.google.gson.JsonObject;

/**
 * The loader stand-in: a Java agent ({@code -javaagent:loader.jar}) that applies the mods' mixins.
 *
 * <p>At start it boots Mixin with {@link AgentMixinService}, sets the side to client, registers every
 * config named in the {@code "mixins"} array of each {@code fabric.mod.json} on the class path, and then
 * passes each class the system class loader defines through Mixin's transformer. A failure is printed and
 * makes the class fail to load, so that it is never silently left untransformed.
 */
public final class MixinAgent implements ClassFileTransformer {

    /** The mod metadata file every mod has at the root of its jar. */
    private static final String MOD_JSON = "fabric.mod.json";

    /** Internal-name prefixes never handed to Mixin: Mixin itself, ASM and this agent. */
    private static final String[] SKIPPED = {
        "org/spongepowered/", "org/objectweb/asm/", MixinAgent.class.getPackageName().replace('.', '/') + "/",
    };

    /**
     * Bytes that are no class file: returned on a failure so that the class load fails too (with a
     * {@link ClassFormatError}). Not empty, as the JVM takes an empty array for "unchanged".
     */
    private static final byte[] BROKEN_CLASS = {0};

    /** Mixin's transformer, made once at start. */
    private final IMixinTransformer transformer;

    /** Made by {@link #premain} only. */
    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * The agent's entry point: boots Mixin, registers the mods' configs and installs the transformer.
     *
     * @param args the agent's arguments (unused)
     * @param instrumentation the JVM's instrumentation
     * @throws Exception if Mixin cannot be started or a mod's metadata or config cannot be read; the JVM
     *     then stops
     */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        // Only possible once Mixin has started, so its banner still says "Env=UNKNOWN".
        for (MixinEnvironment.Phase phase : List.of(
                MixinEnvironment.Phase.PREINIT, MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT)) {
            MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT);
        }

        for (String config : findMixinConfigs()) {
            if (ClassLoader.getSystemResource(config) == null) {
                throw new IllegalStateException("Mixin config " + config + " is named in a " + MOD_JSON
                        + " but is not on the class path");
            }
            Mixins.addConfiguration(config);
            if (!isRegistered(config)) {
                throw new IllegalStateException("Mixin config " + config + " could not be read (see above)");
            }
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);

        AgentMixinService service = (AgentMixinService) MixinService.getService();
        instrumentation.addTransformer(new MixinAgent(service.createTransformer()));
    }

    /**
     * Reads the mixin config names of every {@code fabric.mod.json} on the class path.
     *
     * @return the config names, in class path order, without repeats
     * @throws IOException if a file cannot be read
     */
    private static Set<String> findMixinConfigs() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        Gson gson = new Gson();
        for (URL url : Collections.list(ClassLoader.getSystemResources(MOD_JSON))) {
            JsonObject mod;
            try (InputStream in = url.openStream();
                    Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                mod = gson.fromJson(reader, JsonObject.class);
            } catch (RuntimeException e) {
                throw new IOException("Cannot parse " + url, e);
            }
            JsonElement mixins = mod == null ? null : member(mod, "mixins");
            if (mixins == null) {
                continue;
            }
            for (JsonElement entry : mixins.getAsJsonArray()) {
                // Fabric also allows {"config": "...", "environment": "..."}; on the client both apply.
                configs.add(entry.isJsonObject() ? member(entry.getAsJsonObject(), "config").getAsString()
                        : entry.getAsString());
            }
        }
        return configs;
    }

    /** Returns the object's member of that name, or null (the Gson inside Mixin has no {@code get}). */
    private static JsonElement member(JsonObject object, String name) {
        for (Map.Entry<String, JsonElement> member : object.entrySet()) {
            if (member.getKey().equals(name)) {
                return member.getValue();
            }
        }
        return null;
    }

    /** Tells whether Mixin accepted the config, as it only logs a config it cannot read. */
    private static boolean isRegistered(String config) {
        for (Config registered : Mixins.getConfigs()) {
            if (registered.getName().equals(config)) {
                return true;
            }
        }
        return false;
    }

    /** Moves Mixin to the phase; without INIT then DEFAULT no mixin is applied at all. */
    private static void gotoPhase(MixinEnvironment.Phase phase) throws ReflectiveOperationException {
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, phase);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        if (loader == null || className == null || classBeingRedefined != null || isSkipped(className)) {
            return null;
        }
        try {
            String name = className.replace('/', '.');
            byte[] transformed = transformer.transformClassBytes(name, name, classfileBuffer);
            return transformed == classfileBuffer ? null : transformed;
        } catch (Throwable t) {
            // The JVM drops a transformer's exception silently: print it and break the class instead.
            System.err.println("[loader] Mixin failed to transform " + className + ":");
            t.printStackTrace();
            return BROKEN_CLASS.clone();
        }
    }

    /** Tells whether the class is Mixin's, ASM's, this agent's or a hidden class. */
    private static boolean isSkipped(String className) {
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        // The JVM hands hidden classes (lambdas') to no transformer; were it to, their names hold "/0x".
        return className.contains("/0x");
    }
}
