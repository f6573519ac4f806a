// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Picks the nearest living entity of a class within follow range as the target. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob f_26135_; // mob
    private final Class<T> type;
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this.f_26135_ = mob; this.type = type; }
    @Override public boolean m_8036_() {
        if (f_26135_.m_5448_() != null) return false;
        double r = f_26135_.m_21133_(Attributes.f_22277_);
        T best = f_26135_.m_9236_().nearest(type, f_26135_, f_26135_.m_20191_().m_82377_(r, 4, r));
        if (best == null || best instanceof Player p && (p.m_5833_() || p.m_7500_())) return false;
        f_26135_.m_6710_(best);
        return true;
    }
    @Override public boolean m_8045_() { return false; }
}
