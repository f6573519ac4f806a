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
        play.run("join Foe", "/duel Foe", "as Foe", "/duel accept");
        List<String> screen = play.run("screen");
        assertEquals("screen: DuelScreen \"Stand Duel\"", screen.get(0));
        assertTrue(screen.contains("  [The World]"), screen.toString());
        assertTrue(screen.contains("  [Confirm] (inactive)"), "nothing picked yet: " + screen);

        assertEquals(List.of("Button Confirm is inactive"), play.run("click Confirm"));
        assertEquals(List.of(), play.run("click The World"), "choosing sends nothing yet");
        assertEquals(List.of("Foe: You picked The World.", "Dev: Foe has picked a Stand."), play.run("click Confirm"));
        assertTrue(play.run("screen").contains("  [The World] (inactive)"), "picked once");
    }
}
