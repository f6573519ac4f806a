// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import launcher.mixin.MixinClassLoader;

/** Starts the mod on the classpath in a singleplayer game and runs the lines read from standard input. */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        if (!(Launcher.class.getClassLoader() instanceof MixinClassLoader)) {
            // Started by a plain class loader (exec:java runs in Maven's JVM): start again inside
            // the loader that applies the mods' mixins to the game's classes.
            MixinClassLoader loader = new MixinClassLoader(Launcher.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            try {
                loader.loadClass(Launcher.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Exception x) throw x;
                throw (Error) e.getCause();
            }
            return;
        }
        Game game = new Game(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; game.mc.isRunning() && (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            if (!game.run(line)) break;
        }
        ClientLines.untilStopped(game);
        game.stop();
        System.exit(0);
    }
}
