// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package launcher.mixin;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class loader the game runs in, as Forge's transforming loader: the game's classes (the
 * stand-in, the launcher, the mod and its tests) are defined here from the bytes on the classpath,
 * each passing through the Mixin transformer on the way; libraries, the JDK and this package come
 * from the parent. Used as the JVM's system class loader
 * ({@code -Djava.system.class.loader=launcher.mixin.MixinClassLoader}, the tests) or made by
 * {@code Launcher.main} around itself (the start command).
 */
public final class MixinClassLoader extends ClassLoader {
    /** Taken from the parent: the JDK, the served libraries, test and build tools, and the Mixin host below. */
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.",
            "launcher.mixin.", "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.slf4j.", "it.unimi.",
            "org.joml.", "io.netty.", "net.jodah.", "org.lwjgl.", "org.jetbrains.", "org.intellij.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.", "org.codehaus."};

    static { ClassLoader.registerAsParallelCapable(); }

    private static volatile MixinClassLoader current;

    public MixinClassLoader(ClassLoader parent) {
        super("game", parent);
        current = this;
    }

    /** The loader the game runs in, or null when it runs without one (no mixins apply then). */
    static MixinClassLoader current() { return current; }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String p : PARENT_FIRST) if (name.startsWith(p)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                MixinStart.start(this); // with the first game class, once the JVM has finished making this loader
                byte[] b = bytes(name);
                if (b == null) b = MixinStart.generate(name);
                if (b == null) return super.loadClass(name, resolve);
                b = MixinStart.transform(name, b);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The class file of a class as the classpath holds it, or null. */
    byte[] bytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
