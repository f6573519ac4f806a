// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Swims up in water. */
public class FloatGoal extends Goal {
    private final Mob mob;
    public FloatGoal(Mob mob) { this.mob = mob; }
    @Override public boolean m_8036_() { return mob.m_20069_() || mob.m_20077_(); }
    @Override public void m_8037_() { mob.m_21569_().m_24901_(); }
}
