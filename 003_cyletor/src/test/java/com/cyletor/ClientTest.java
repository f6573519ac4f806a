/*
 * Checks the client HUD and a controlled stand: the camera moving to the stand, the movement keys
 * and the attack key acting through it. Each test picks a stand by command and summons it with R.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletor.stand.StandEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class ClientTest {
    private final Play play = new Play();

    @Test
    void hudShowsTheStandAndItsCooldowns() {
        play.run("/jojo stand star_platinum", "key R", "tick 2");
        // A fresh stand shows Ready for all three skills; after X, Time Stop shows 20.0s.
        assertEquals("hud: Star Platinum | [Z] Barrage | Ready | [X] Time Stop | Ready | [C] Finger Stretch | Ready", play.run("hud").get(0));
        play.run("key X", "tick 2");
        assertTrue(play.run("hud").get(0).contains("[X] Time Stop | 20.0s"));
    }

    @Test
    void controlledStandFollowsTheCameraAndTheMovementKeys() {
        play.run("/jojo stand ebony_devil", "key R", "tick 2", "key X", "tick 5");
        // After X the camera is a StandEntity. Its id finds the server copy, which must gain more
        // than one block of z over 10 ticks of W.
        Entity camera = play.game.mc.m_91288_();
        assertTrue(camera instanceof StandEntity, String.valueOf(camera));
        double z = play.game.current().m_9236_().m_6815_(camera.m_19879_()).m_20189_();
        play.run("key W down", "tick 10", "key W up");
        assertTrue(play.game.current().m_9236_().m_6815_(camera.m_19879_()).m_20189_() > z + 1);
    }

    @Test
    void attackKeyInAControlledStandPunchesWithTheStand() {
        play.run("/jojo stand ebony_devil", "key R", "tick 2", "key X", "tick 2");
        LivingEntity target = (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:armor_stand", 0.5, 0, 2.5));
        play.run("aim 0.5 1 2.5", "attack", "tick 3");
        // The armor stand drops from 20 to 16, the stand's 4 damage rather than the player's fist.
        assertEquals(16.0f, target.m_21223_(), 0.01f, "the stand's 4, not the fist");
    }
}
