// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Now and then turns the head to a random direction. */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private int lookTime;
    private float yaw;
    public RandomLookAroundGoal(Mob mob) { this.mob = mob; }
    @Override public boolean m_8036_() { return mob.m_217043_().m_188501_() < 0.02f; }
    @Override public boolean m_8045_() { return lookTime >= 0; }
    @Override public void m_8056_() { yaw = mob.m_146908_() + (mob.m_217043_().m_188501_() - 0.5f) * 180; lookTime = 20 + mob.m_217043_().m_188503_(20); }
    @Override public void m_8037_() { lookTime--; mob.m_5616_(yaw); }
}
