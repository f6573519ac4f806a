package com.cyletor;

import java.util.ArrayList;
import java.util.List;

import launcher.Game;

/** Starts the mod through the launcher and runs input lines, keeping what the players receive. */
public final class Play {
    public final List<String> out = new ArrayList<>();
    public final Game game = new Game(out::add);

    /** Runs the lines and returns only the output they produced. */
    public List<String> run(String... lines) {
        int from = out.size();
        for (String l : lines) game.run(l);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** Spawns an entity with the spawn line, aims at it and returns its id. */
    public int spawnAndAim(String type, double x, double y, double z) {
        String line = run("spawn " + type + " " + x + " " + y + " " + z).get(0);
        int id = Integer.parseInt(line.replaceAll(".*#(\\d+).*", "$1"));
        run("aim " + id);
        return id;
    }

    public String text(String... lines) {
        return String.join("\n", run(lines));
    }
}
