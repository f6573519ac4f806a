// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

public class Cow extends PathfinderMob {
    public Cow(EntityType<? extends Cow> type, Level level) { super(type, level); }

    /**
     * Vanilla cows also panic, breed and look around.
     */
    @Override protected void m_8099_() { f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0)); }
}
