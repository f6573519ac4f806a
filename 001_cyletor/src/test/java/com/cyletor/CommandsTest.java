/*
 * Runs /jojo commands as Dev and checks both the chat replies and the stand type held in the
 * capability.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandType;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest {
    private final Play play = new Play();

    @Test
    void giveThenInfoListsTheSevenSkills() {
        play.run("/jojo stand give Dev the_world");
        assertEquals(StandType.THE_WORLD, StandCapability.get(play.game.current()).type);
        List<String> info = play.run("/jojo stand info");
        // Eight lines means one line ahead of the seven numbered skills, so the seventh skill sits
        // at index 7.
        assertEquals(8, info.size(), String.join("\n", info));
        assertTrue(info.get(7).startsWith("Dev:   7. Space Ripper"), info.get(7));
    }

    @Test
    void unknownPlayerAndUnknownStandAreRefused() {
        // Both replies are joined so each refusal can be found. The stand stays NONE after both
        // commands.
        String out = play.text("/jojo stand give Nobody d4c", "/jojo stand give Dev nonsense");
        assertTrue(out.contains("Dev: No player was found"), out);
        assertTrue(out.contains("Dev: Unknown Stand."), out);
        assertEquals(StandType.NONE, StandCapability.get(play.game.current()).type);
    }

    @Test
    void helpListsEveryCommand() {
        // Help must print exactly eighteen lines.
        assertEquals(18, play.run("/jojo help").size());
    }
}
