/*
 * Uses each mod item as Dev by holding it and sending "use", then checks the stand data, health
 * and inventory it leaves behind.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletor.entity.KnifeEntity;
import com.cyletor.registry.ModItems;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandType;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ItemsTest {
    private final Play play = new Play();

    private ServerPlayer dev() { return play.game.current(); }
    private StandData data() { return StandCapability.get(dev()); }

    @Test
    void standArrowAwakensOrRejectsOnlyThoseWithoutAStand() {
        play.run("/jojo stand give Dev d4c");
        // A player who already has a stand gets only an action-bar reply.
        assertEquals("Dev (action bar): You already have a Stand.", play.run("hold cyletor:stand_arrow", "use").get(0));
        play.run("/jojo stand remove Dev");
        String out = play.text("use");
        // Either outcome passes: a stand is set, or the reply mentions rejects.
        assertTrue(data().hasStand() || out.contains("rejects"), out);
        // Full health of 20 less the arrow's 4 leaves 16, checked to within 0.01.
        assertEquals(16.0f, dev().m_21223_(), 0.01f, "the arrow wounds its user for 4");
    }

    @Test
    void blankDiscExtractsTheStandWhenSneaking() {
        play.run("/jojo stand give Dev king_crimson", "hold cyletor:blank_disc", "use");
        assertEquals(StandType.KING_CRIMSON, data().type, "not sneaking: a hint only");
        // Shift is held down across two ticks so the next use is made while sneaking.
        play.run("key left.shift down", "tick 2", "use");
        assertEquals(StandType.NONE, data().type);
        // The disc for the extracted stand must be in the inventory.
        assertTrue(dev().m_150109_().m_18947_(ModItems.KING_CRIMSON_DISC.get()) > 0);
    }

    @Test
    void diaryReachesHeavenOnlyAtNightWithEnoughSouls() {
        // Without a stand, the diary's reply mentions Stand.
        assertTrue(play.text("hold cyletor:dio_diary", "use").contains("Stand"));
        play.run("/jojo stand give Dev the_world", "/jojo souls set Dev 36", "hold cyletor:dio_diary");
        assertTrue(play.text("use").contains("night"));
        // Game time 18000 falls at night in the day cycle; the next use, with 36 souls, turns the
        // stand into Made in Heaven and spends every soul.
        dev().m_284548_().m_8615_(18000);
        play.run("use");
        assertEquals(StandType.MADE_IN_HEAVEN, data().type);
        assertEquals(0, data().souls);
    }

    @Test
    void knifeIsThrownAsAnEntity() {
        // One tick lets the thrown knife enter the level. It is searched for within the player's
        // box grown by 8 blocks in every direction.
        play.run("hold cyletor:dio_knife", "use", "tick 1");
        assertTrue(dev().m_284548_().m_45976_(KnifeEntity.class, dev().m_20191_().m_82400_(8)).size() > 0);
    }
}
