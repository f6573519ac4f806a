// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Starts the mod on the classpath in a singleplayer game and runs the lines read from standard input. */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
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
