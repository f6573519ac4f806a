// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

/** Teams by name and the team of each scoreboard name (player name or entity UUID). */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); } // getPlayerTeam
    public PlayerTeam m_83492_(String name) { // addPlayerTeam
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(name);
        teams.put(name, t);
        return t;
    }
    @Nullable public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); } // getPlayersTeam
    public boolean m_6546_(String player, PlayerTeam team) { // addPlayerToTeam
        PlayerTeam old = teamsByPlayer.get(player);
        if (old != null) m_6519_(player, old);
        teamsByPlayer.put(player, team);
        return team.players.add(player);
    }
    public void m_6519_(String player, PlayerTeam team) { // removePlayerFromTeam
        if (teamsByPlayer.get(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamsByPlayer.remove(player);
        team.players.remove(player);
    }
}
