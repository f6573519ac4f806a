// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Straight-line walking toward a point or an entity (no path finding on the flat stand-in world). */
public class PathNavigation {
    protected final Mob f_26494_; // mob
    @Nullable private Vec3 goal;
    @Nullable private Entity follow;
    private double speed;

    public PathNavigation(Mob mob) { this.f_26494_ = mob; }

    /**
     * Both moveTo methods always return true, unlike vanilla, which returns false when no path to
     * the goal can be made.
     */
    public boolean m_5624_(Entity e, double speed) { follow = e; goal = null; this.speed = speed; return true; } // moveTo(entity)
    public boolean m_26519_(double x, double y, double z, double speed) { goal = new Vec3(x, y, z); follow = null; this.speed = speed; return true; } // moveTo
    public void m_26573_() { goal = null; follow = null; f_26494_.f_20902_ = 0; } // stop
    public boolean m_26571_() { return goal == null && follow == null; } // isDone
    public boolean m_26572_() { return !m_26571_(); } // isInProgress

    public void m_7638_() { // tick
        Vec3 to = follow != null ? (follow.m_213877_() ? null : follow.m_20182_()) : goal;
        if (to == null) { m_26573_(); return; }
        double dx = to.f_82479_ - f_26494_.m_20185_(), dz = to.f_82481_ - f_26494_.m_20189_();
        if (dx * dx + dz * dz < (follow != null ? 1.0 : 0.25)) { if (follow == null) m_26573_(); else f_26494_.f_20902_ = 0; return; }
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180 / Math.PI) - 90;
        f_26494_.m_146922_(yaw);
        f_26494_.f_20883_ = yaw;
        f_26494_.m_5616_(yaw);
        f_26494_.f_20902_ = (float) speed;
        if (f_26494_.f_19862_ && f_26494_.m_20096_()) f_26494_.m_21569_().m_24901_();
    }
}
