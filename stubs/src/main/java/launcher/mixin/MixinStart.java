// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package launcher.mixin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Forge's part for mixins: the configs the mods name in META-INF/mods.toml ({@code [[mixins]]
 * config="..."}) are handed to the served Mixin library, which then transforms every game class
 * the {@link MixinClassLoader} defines.
 */
public final class MixinStart {
    private static IMixinTransformer transformer;
    private static List<String> packages;
    private static boolean started;

    private MixinStart() {}

    /** The mixins json files named by the mods.toml files on the classpath. */
    static List<String> configs(ClassLoader loader) {
        List<String> out = new ArrayList<>();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
                    boolean inMixins = false;
                    for (String line; (line = r.readLine()) != null; ) {
                        line = line.trim();
                        if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                        else if (inMixins && line.matches("config\\s*=\\s*\"[^\"]+\".*")) out.add(line.replaceAll("^[^\"]*\"([^\"]+)\".*", "$1"));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read META-INF/mods.toml", e);
        }
        return out;
    }

    /** True for a class of a mixin package: it is applied to its targets, never loaded as itself. */
    public static synchronized boolean isMixinClass(ClassLoader loader, String className) {
        if (packages == null) {
            packages = new ArrayList<>();
            for (String config : configs(loader)) {
                try (InputStream in = loader.getResourceAsStream(config)) {
                    if (in == null) throw new IllegalStateException("Mixin config " + config + " is not on the classpath");
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    packages.add(json.get("package").getAsString() + ".");
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + config, e);
                }
            }
        }
        for (String p : packages) if (className.startsWith(p)) return true;
        return false;
    }

    /** Starts Mixin with the mods' configs, once (nothing to do when no mod names one). */
    static synchronized void start(MixinClassLoader loader) {
        if (started) return;
        started = true;
        List<String> configs = configs(loader);
        if (configs.isEmpty()) return;
        System.setProperty("mixin.service", LaunchService.class.getName());
        MixinBootstrap.init();
        for (String c : configs) Mixins.addConfiguration(c);
        try {
            // The game is past its pre-init: the configs are selected in the default phase.
            Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            phase.setAccessible(true);
            phase.invoke(null, MixinEnvironment.Phase.INIT);
            phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start Mixin", e);
        }
        transformer = LaunchService.transformerFactory().createTransformer();
    }

    /** A class on its way into the game, with the mixins that target it applied. */
    static synchronized byte[] transform(String name, byte[] bytes) {
        IMixinTransformer t = transformer;
        return t == null ? bytes : t.transformClassBytes(name, name, bytes);
    }

    /** A class Mixin makes itself (none is on the classpath), or null. */
    static synchronized byte[] generate(String name) {
        IMixinTransformer t = transformer;
        return t == null ? null : t.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
    }
}
