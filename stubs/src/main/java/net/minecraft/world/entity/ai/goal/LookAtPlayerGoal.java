// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.util.Mth;

/** Turns the head toward the nearest entity of a class within range. */
public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> type;
    private final float range;
    private LivingEntity look;
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range) { this.mob = mob; this.type = type; this.range = range; }
    @Override public boolean m_8036_() {
        if (mob.m_5448_() != null) return false;
        look = mob.m_9236_().nearest(type, mob, mob.m_20191_().m_82377_(range, 3, range));
        return look != null;
    }
    @Override public boolean m_8045_() { return look.m_6084_() && mob.m_20280_(look) <= range * range; }
    @Override public void m_8037_() { mob.m_5616_((float) (Mth.m_14136_(look.m_20189_() - mob.m_20189_(), look.m_20185_() - mob.m_20185_()) * 180 / Math.PI) - 90); }
}
