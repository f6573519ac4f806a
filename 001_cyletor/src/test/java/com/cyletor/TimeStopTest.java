/*
 * Starts time stops by command and checks three effects: an entity held in place, a frozen
 * player's walking key, and packets held by the send hook. The packet test swaps Bob's listener
 * for one that records every outgoing packet into a list, so each hold or pass can be seen
 * directly.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** The time stop freezes the world through the mod's mixins (LevelMixin, ServerGamePacketListenerMixin). */
class TimeStopTest {
    private final Play play = new Play();

    @Test
    void zombieHangsInTheStopAndFallsAfterIt() {
        // The stop freezes after its 14-tick wind-up; the zombie appears in the frozen area.
        play.run("/jojo timestop start 5", "tick 15");
        // The zombie is spawned at y 6 after the stop has frozen.
        String line = play.run("spawn minecraft:zombie 4 6 0").get(0);
        Entity zombie = play.game.current().m_9236_().m_6815_(Integer.parseInt(line.replaceAll(".*#(\\d+).*", "$1")));
        play.run("tick 40");
        // Forty ticks later it has neither fallen nor moved: y is 6 and x is 4, exact to 1e-9.
        assertEquals(6.0, zombie.m_20186_(), 1e-9, "y during the stop");
        assertEquals(4.0, zombie.m_20185_(), 1e-9, "x during the stop");
        // 120 more ticks let the stop end and the zombie land at y 0.
        play.run("tick 120");
        assertEquals(0.0, zombie.m_20186_(), 1e-9, "y after the stop");
    }

    @Test
    void theWalkingKeyMovesAPlayerButNotOneFrozenInTheStop() {
        // Foe aims along +z and walks for 10 ticks; passing z 2 proves the key moves him at all.
        play.run("join Foe", "as Foe", "aim 0.5 1.6 20", "key W down", "tick 10", "key W up", "tick 10");
        ServerPlayer foe = play.game.current();
        assertTrue(foe.m_20189_() > 2, "walked to " + foe.m_20189_());
        // Twenty ticks pass the 14-tick wind-up before Foe presses W again.
        play.run("as Dev", "/jojo stand give Dev the_world", "/jojo timestop start 5", "tick 20", "as Foe");
        double z = foe.m_20189_();
        play.run("key W down", "tick 20", "key W up");
        assertEquals(z, foe.m_20189_(), 1e-9);
        // The remaining ticks let the stop run out.
        play.run("tick 100");
    }

    @Test
    void packetsToAFrozenPlayerAreHeldUntilTheStopEnds() {
        play.run("join Bob");
        ServerPlayer bob = play.game.server.m_6846_().m_11255_("Bob");
        List<Packet<?>> got = new ArrayList<>();
        // Bob's new listener adds each packet it sends to got, so whatever the hook lets through
        // can be seen.
        bob.f_8906_ = new ServerGamePacketListenerImpl(bob, got::add);
        // Dev stops time; Bob stands beside him without a stand, so he is frozen.
        play.run("/jojo timestop start 5", "tick 15");
        Packet<?> update = new ClientboundSetEntityDataPacket(bob);
        Packet<?> chat = new ClientboundSystemChatPacket(Component.m_237113_("hi"), false);
        // Both packets go through the hooked send. Chat must arrive at once and the entity data
        // must be held; after 100 ticks the stop ends and the held update arrives.
        bob.f_8906_.m_9829_(update);
        bob.f_8906_.m_9829_(chat);
        assertTrue(got.stream().anyMatch(p -> p == chat), "chat passes at once");
        assertFalse(got.stream().anyMatch(p -> p == update), "the world update is held");
        play.run("tick 100");
        assertTrue(got.stream().anyMatch(p -> p == update), "the world update arrives when time resumes");
    }
}
