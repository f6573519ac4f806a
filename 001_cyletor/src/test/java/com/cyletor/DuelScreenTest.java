/*
 * Plays a stand duel between Dev and a joined player Foe. "as" lines switch the current player,
 * and the pick screen is driven by button label. The first test covers a single pick. The second
 * has both players pick, then loops strikes until a victory title appears.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The duel's pick screen, opened by the server's menu packet, sends the pick back. */
class DuelScreenTest {
    private final Play play = new Play();

    @Test
    void pickScreenSendsThePick() {
        // Dev challenges and Foe accepts; Foe is then current and sees the pick screen.
        play.run("join Foe", "/duel Foe", "as Foe", "/duel accept");
        List<String> screen = play.run("screen");
        assertEquals("screen: DuelScreen \"Stand Duel\"", screen.get(0));
        assertTrue(screen.contains("  [The World]"), screen.toString());
        assertTrue(screen.contains("  [Confirm] (inactive)"), "nothing picked yet: " + screen);

        // Confirm stays inactive until a stand is chosen. Choosing alone prints nothing; Confirm
        // then replies to both players.
        assertEquals(List.of("Button Confirm is inactive"), play.run("click Confirm"));
        assertEquals(List.of(), play.run("click The World"), "choosing sends nothing yet");
        assertEquals(List.of("Foe: You picked The World.", "Dev: Foe has picked a Stand."), play.run("click Confirm"));
        // Once confirmed, the chosen stand's button turns inactive.
        assertTrue(play.run("screen").contains("  [The World] (inactive)"), "picked once");
    }

    /** The challenger's menu waits for it while the other player is current; it closes when the duel begins, which then runs to 3 rounds. */
    @Test
    void bothPickAndTheDuelIsFoughtToTheEnd() {
        play.run("join Foe", "as Dev", "/duel Foe", "as Foe", "/duel accept", "click Mandom", "click Confirm", "as Dev");
        assertEquals("screen: DuelScreen \"Stand Duel\"", play.run("screen").get(0));
        // Cooldowns are switched off as the fight begins, and 75 ticks are enough to reach the
        // FIGHT title.
        String begun = play.text("click The World", "click Confirm", "/jojo cooldowns off", "tick 75");
        assertTrue(begun.contains("Dev: You picked The World.") && begun.contains("Dev (title): FIGHT!"), begun);
        assertEquals(List.of("screen: none"), play.run("screen"), "the menu closes when the duel begins");
        assertEquals(List.of("screen: none"), play.run("as Foe", "screen"));
        play.run("as Dev");
        // Each pass aims at entity 3, presses H and waits 20 ticks, adding 60 more when no VICTORY
        // shows yet. There are at most 36 passes, 12 for each of 3 rounds.
        for (int i = 0; i < 3 * 12 && !play.text("aim 3", "key H", "tick 20").contains("VICTORY"); i++) play.run("tick 60");
        String out = String.join("\n", play.out);
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // matches: three round wins give four pieces.
        assertEquals(3, out.split("Dev \\(title\\): Dev wins the round", -1).length - 1, out);
        assertTrue(out.contains("Foe (title): DEFEAT") && out.contains("Dev: Dev defeated Foe in a duel, 3 to 0"), out);
        String status = play.text("status");
        // After the duel both players are back at 0.50 0.00 0.50 with full health and no stand.
        assertTrue(status.contains("Dev in minecraft:overworld at 0.50 0.00 0.50 health 20.0/20.0 stand none")
                && status.contains("Foe in minecraft:overworld at 0.50 0.00 0.50 health 20.0/20.0 stand none"), status);
    }
}
