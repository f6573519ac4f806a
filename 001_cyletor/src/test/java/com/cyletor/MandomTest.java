/*
 * Dev breaks a block while Mandom records, then runs skill 6 and expects the exact earlier block
 * state back.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Mandom records block writes through LevelMixin and puts them back when it rewinds. */
class MandomTest {
    private final Play play = new Play();

    @Test
    void blockBrokenWhileRecordingIsBackAfterTheRewind() {
        play.run("/jojo stand give Dev mandom", "tick 10");
        ServerLevel level = play.game.current().m_284548_();
        // The block below the floor at x 3 is read before the attack, so the restored state can be
        // compared by equality.
        BlockPos pos = new BlockPos(3, -1, 0);
        BlockState grass = level.m_8055_(pos);
        // Aiming at 3.5 -0.1 0.5 points into the top of that block; the attack must leave it as
        // air.
        play.run("aim 3.5 -0.1 0.5", "attack");
        assertTrue(level.m_8055_(pos).m_60795_(), "broken");
        // Skill 6 starts 5 ticks after the break, and 70 ticks let the rewind finish.
        play.run("tick 5", "/jojo skill Dev 6", "tick 70");
        assertEquals(grass, level.m_8055_(pos));
    }
}
