/*
 * Drives the running game through Play with typed lines (keys, ticks, screens), then reads the
 * server-side StandData, the HUD text and the recorded frame. Each test builds its own Play, so
 * Dev holds no stand until a "/jojo stand give" line runs. data() fetches the capability from the
 * current player again on every call, so it always reflects the latest state.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletor.stand.StandCapability;
import com.cyletor.stand.StandData;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.FrameRecorder;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** The client side in the running game: stand keys, the HUD and the drawn frame. */
class ClientTest {
    private final Play play = new Play();

    private StandData data() { return StandCapability.get(play.game.current()); }

    private LivingEntity zombie() {
        // The spawn reply names the entity after a '#'. The regex keeps only those digits, so a
        // line such as "spawned zombie #42 at ..." yields 42.
        String line = play.run("spawn minecraft:zombie 2 0 0").get(0);
        int id = Integer.parseInt(line.replaceAll(".*#(\\d+).*", "$1"));
        play.run("aim " + id);
        // The id is looked up in the player's own level, so the returned entity's health can be
        // read again after later ticks.
        return (LivingEntity) play.game.current().m_9236_().m_6815_(id);
    }

    @Test
    void heldBarrageKeyHurtsTheZombie() {
        play.run("/jojo stand give Dev the_world");
        LivingEntity z = zombie();
        // Two ticks run before summoned is read.
        play.run("key G", "tick 2");
        assertTrue(data().summoned);
        // Z is held for 20 ticks and only then released; the cooldown check below expects
        // cooldowns[0] to be set once the key comes up.
        play.run("key Z down", "tick 20", "key Z up", "tick 2");
        assertTrue(z.m_21223_() < z.m_21233_(), "zombie health " + z.m_21223_());
        assertTrue(data().cooldowns[0] > 0, "the barrage cools down once released");
    }

    @Test
    void hudShowsTheStandAndTheSkillCooldown() {
        play.run("/jojo stand give Dev the_world", "key X", "tick 2");
        String hud = play.text("hud");
        // The cooldown may be a whole number or carry one decimal, as in "12" or "3.5"; anything
        // after C is accepted.
        assertTrue(hud.matches("hud: The World \\| Z \\| \\d+(\\.\\d)? \\| C \\| .*"), hud);
    }

    @Test
    void hudShowsTheKeysWhenNothingCoolsDownAndNothingWithoutAStand() {
        // With no stand the HUD draws nothing. With a stand and no cooldowns running, all seven
        // keys from Z to R follow the stand's name.
        assertEquals("hud: (nothing drawn)", play.text("tick 1", "hud"));
        play.run("/jojo stand give Dev the_world", "tick 1");
        assertEquals("hud: The World | Z | X | C | V | B | H | R", play.text("hud"));
    }

    @Test
    void standKeysAreIgnoredWithoutAStandOrWithAScreenOpen() {
        // G is pressed before any stand exists; the check after the give shows it left no summon
        // behind.
        play.run("key G", "tick 2");
        play.run("/jojo stand give Dev the_world");
        assertFalse(data().summoned);
        // An open chat screen must block G; setting the screen back to null closes it, and the
        // same key then summons.
        play.game.mc.m_91152_(new ChatScreen(""));
        play.run("key G", "tick 2");
        assertFalse(data().summoned, "a screen is open");
        play.game.mc.m_91152_(null);
        play.run("key G", "tick 2");
        assertTrue(data().summoned);
    }

    @Test
    void theSummonedStandIsDrawn() {
        play.run("/jojo stand give Dev the_world", "key G", "tick 2");
        // Every render type in the recorded frame is searched for the stand's dynamic texture
        // name; on failure the whole map is printed.
        assertTrue(FrameRecorder.verticesByType().keySet().stream().anyMatch(t -> t.contains("cyletor:dynamic/the_world")),
                FrameRecorder.verticesByType().toString());
    }

    @Test
    void ticksStopOnceTheClientHasStopped() {
        // The game time is read before the client is stopped; after ten more ticks it must be
        // unchanged.
        long time = play.game.current().m_9236_().m_46467_();
        play.game.mc.m_91395_();
        play.run("tick 10");
        assertEquals(time, play.game.current().m_9236_().m_46467_());
    }
}
