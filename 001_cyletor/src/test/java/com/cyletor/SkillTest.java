package com.cyletor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.LivingEntity;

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
        play.run("/jojo skill Dev 2", "tick 30");
        assertTrue(z.m_21223_() < z.m_21233_(), "zombie health " + z.m_21223_());
    }

    @Test
    void uppercutSlamLandsOnTheLaunchedTarget() {
        play.run("/jojo stand give Dev king_crimson", "key G", "tick 2", "/jojo cooldowns off");
        LivingEntity parrot = (LivingEntity) play.game.current().m_9236_().m_6815_(play.spawnAndAim("minecraft:parrot", -2, 0, -3));
        play.run("aim -2 0.45 -3", "key H", "tick 21");
        assertEquals(0f, parrot.m_21223_(), "the launch leaves 1.2 of its 6 health, the slam takes the rest");
    }
}
