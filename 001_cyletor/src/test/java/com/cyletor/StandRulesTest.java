/*
 * Checks the rules stand code rests on by calling StandServer.onKey directly and reading StandData
 * and the client cache. A key of -1 summons; a key from 0 up starts that skill and sets action to
 * it. Saving, respawn and the client sync are checked through the capability and ClientStandCache.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletor.client.ClientStandCache;
import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;
import com.cyletor.stand.StandServer;
import com.cyletor.stand.StandType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The rules the stand jobs rest on: the capability, its sync, and StandServer's key handling. */
class StandRulesTest {
    private final Play play = new Play();

    private StandData data() { return StandCapability.get(play.game.current()); }

    @Test
    void standDataIsSavedWithThePlayerAndSurvivesRespawn() {
        play.run("/jojo stand give Dev mandom", "/jojo souls set Dev 7");
        ServerPlayer dev = play.game.current();
        // The player is written to a fresh tag. The stand data is then read back from ForgeCaps
        // under "cyletor:stand", the id StandCapability attaches it with.
        CompoundTag saved = dev.m_20240_(new CompoundTag());
        StandData fresh = new StandData();
        fresh.load(saved.m_128469_("ForgeCaps").m_128469_("cyletor:stand"));
        assertEquals(StandType.MANDOM, fresh.type);

        play.run("key G", "tick 2");
        assertTrue(ClientStandCache.local().summoned);
        // Dev is killed; after 25 ticks current() returns a different, respawned player object.
        dev.m_6074_();
        play.run("tick 25");
        assertNotSame(dev, play.game.current());
        // Type and souls carry over to the new player, but summoned does not.
        assertEquals(StandType.MANDOM, data().type);
        assertEquals(7, data().souls);
        assertFalse(data().summoned);
        // The client cache dropping summoned shows the respawn sync arrived.
        assertFalse(ClientStandCache.local().summoned, "the respawn sync reached the client");
    }

    @Test
    void syncReachesTheClientCache() {
        play.run("/jojo stand give Dev d4c", "tick 1");
        assertEquals(StandType.D4C, ClientStandCache.local().type);
    }

    @Test
    void keysNeedAStandAndRespectCooldownsAndTheRunningAction() {
        ServerPlayer dev = play.game.current();
        // Without a stand, key -1 leaves summoned false.
        StandServer.onKey(dev, -1, true);
        assertFalse(data().summoned, "no stand, no summon");

        play.run("/jojo stand give Dev the_world");
        // Key 1 sets action 1, summons the stand and starts cooldowns[1]. Key 2 while busy leaves
        // action at 1.
        StandServer.onKey(dev, 1, true);
        assertEquals(1, data().action);
        assertTrue(data().summoned, "a skill summons the stand");
        int cooldown = data().cooldowns[1];
        assertTrue(cooldown > 0);
        StandServer.onKey(dev, 2, true);
        assertEquals(1, data().action, "busy: another skill waits");

        // After 40 ticks the action ends at -1, yet key 1 is still cooling down; resetting the
        // cooldowns lets it start again.
        play.run("tick 40");
        assertEquals(-1, data().action);
        StandServer.onKey(dev, 1, true);
        assertEquals(-1, data().action, "on cooldown");
        play.run("/jojo cooldowns reset");
        StandServer.onKey(dev, 1, true);
        assertEquals(1, data().action);
    }

    @Test
    void timeStopIsRefusedWhileOneRuns() {
        play.run("/jojo stand give Dev the_world");
        // The first start prints nothing; a second start is refused while the first runs, and stop
        // reports the end.
        assertTrue(play.run("/jojo timestop start 5").isEmpty());
        assertEquals("Dev: Time is already stopped.", play.run("/jojo timestop start 5").get(0));
        assertEquals("Dev: Time stop ended", play.run("/jojo timestop stop").get(0));
    }

    @Test
    void soulsNeverGoBelowZeroAndConfigChecksItsRange() {
        // Three plus -10 would be -7; souls stop at 0.
        play.run("/jojo souls set Dev 3", "/jojo souls add Dev -10");
        assertEquals(0, data().souls);
        // 150 is over the 100 limit and is refused; 5 is accepted and read back from the config.
        assertTrue(play.text("/jojo config damageMultiplier 150").contains("must not be more than 100"));
        assertTrue(play.text("/jojo config soulsForHeaven 5").contains("soulsForHeaven"));
        assertEquals(5, JojoConfig.SOULS_FOR_HEAVEN.get());
    }
}
