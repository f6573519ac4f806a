package com.cyletor;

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
}
