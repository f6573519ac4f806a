// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.scores;

import java.util.HashSet;
import java.util.Set;

/** A named team with its members and name-tag visibility. */
public class PlayerTeam extends Team {
    private final String name;
    final Set<String> players = new HashSet<>();
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(String name) { this.name = name; }

    @Override public String m_5758_() { return name; }
    public java.util.Collection<String> m_6809_() { return players; } // getPlayers
    public void m_83346_(Visibility v) { nameTagVisibility = v; } // setNameTagVisibility
    public Visibility m_7470_() { return nameTagVisibility; } // getNameTagVisibility
}
