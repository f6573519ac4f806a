/*
 * Fires stand skills by command or key at spawned mobs or into placed blocks, then checks health
 * or position. spawnZombie puts a zombie 2 blocks along x, aims at it and returns the live entity.
 */
package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SkillTest {
    private final Play play = new Play();

    private LivingEntity spawnZombie() {
        return (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:zombie", 2, 0, 0));
    }

    @Test
    void heavyPunchHurtsTheAimedZombie() {
        play.run("/jojo stand give Dev the_world");
        LivingEntity z = spawnZombie();
        // Skill 2 gets 30 ticks to land before health is read.
        play.run("/jojo skill Dev 2", "tick 30");
        assertTrue(z.m_21223_() < z.m_21233_(), "zombie health " + z.m_21223_());
    }

    @Test
    void uppercutSlamLandsOnTheLaunchedTarget() {
        // Cooldowns go off only after the summon.
        play.run("/jojo stand give Dev king_crimson", "key G", "tick 2", "/jojo cooldowns off");
        LivingEntity parrot = (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:parrot", -2, 0, -3));
        // The aim is 0.45 above the parrot's feet. Exactly 0 health is required because the launch
        // leaves 1.2 of its 6 and the slam must take the rest.
        play.run("aim -2 0.45 -3", "key H", "tick 21");
        assertEquals(0f, parrot.m_21223_(), "the launch leaves 1.2 of its 6 health, the slam takes the rest");
    }

    @Test
    void leapUnderAThickCeilingDoesNotEndInsideIt() {
        ServerPlayer dev = play.game.current();
        // Fills a block 7 wide (x 2..8), 6 high (y 2..7) and 3 deep (z -1..1) above Dev.
        for (int x = 2; x <= 8; x++) for (int y = 2; y <= 7; y++) for (int z = -1; z <= 1; z++)
            dev.m_9236_().m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
        play.run("/jojo stand give Dev made_in_heaven", "key G", "tick 2", "aim 3.5 2 0.5", "key B", "tick 2");
        // The level check on Dev's bounding box must hold, so the leap must not leave him inside
        // the placed blocks; his position is printed on failure.
        assertTrue(dev.m_9236_().m_45756_(dev, dev.m_20191_()), "Dev at " + dev.m_20182_());
    }
}
