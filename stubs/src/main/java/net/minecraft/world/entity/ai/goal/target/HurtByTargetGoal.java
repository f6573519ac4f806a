// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets whoever hurt the mob last. */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private int seen;
    /**
     * The ignore classes are dropped; vanilla skips attackers of those classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignore) { this.mob = mob; }
    @Override public boolean m_8036_() {
        LivingEntity by = mob.m_21188_();
        return by != null && by.m_6084_() && mob.m_21213_() != seen && by != mob.m_5448_();
    }
    @Override public void m_8056_() { mob.m_6710_(mob.m_21188_()); seen = mob.m_21213_(); }
    @Override public boolean m_8045_() { return false; }
}
