// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Walks to the target and hits it when in reach, every 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_; // mob
    private final double speed;
    /**
     * followWithoutSight is stored but never read, unlike vanilla, where false makes the goal end
     * once the mob's path is done.
     */
    private final boolean followWithoutSight;
    private int ticksUntilNextAttack;
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followWithoutSight) { this.f_25540_ = mob; this.speed = speed; this.followWithoutSight = followWithoutSight; }
    @Override public boolean m_8036_() { LivingEntity t = f_25540_.m_5448_(); return t != null && t.m_6084_(); }
    @Override public boolean m_8045_() { LivingEntity t = f_25540_.m_5448_(); return t != null && t.m_6084_() && !(t instanceof net.minecraft.world.entity.player.Player p && (p.m_5833_() || p.m_7500_())); }
    @Override public void m_8056_() { f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speed); f_25540_.m_21561_(true); ticksUntilNextAttack = 0; }
    @Override public void m_8041_() { f_25540_.m_21573_().m_26573_(); f_25540_.m_21561_(false); }
    @Override public void m_8037_() {
        LivingEntity t = f_25540_.m_5448_();
        if (t == null) return;
        f_25540_.m_21573_().m_5624_(t, speed);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        double reach = f_25540_.m_20205_() * 2.0 * f_25540_.m_20205_() * 2.0 + t.m_20205_();
        if (f_25540_.m_20280_(t) <= reach && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = 20;
            f_25540_.m_6674_(InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(t);
        }
    }
}
