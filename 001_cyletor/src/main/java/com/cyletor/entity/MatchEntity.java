/*
 * Defines a short-lived match projectile that passes all fire effects to TheWorldAuLogic.ignite. A
 * living target takes a light StandCombat hit when the thrower is a ServerPlayer, gets
 * m_20254_(4), and is ignited at its own position. A block hit ignites at the exact impact point.
 * Every server-side hit, and the 60-update timeout, ends in m_146870_.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.stand.StandCombat;
import com.cyletor.stand.TheWorldAuLogic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A struck match that sets fire where it hits (a living target is also set alight); it burns out after three seconds in flight. */
public class MatchEntity extends ThrowableItemProjectile {

    public MatchEntity(EntityType<? extends MatchEntity> type, Level level) { super(type, level); }

    public MatchEntity(Level level, Player thrower) {
        super(ModEntities.MATCH.get(), thrower, level);
    }

    @Override
    protected Item m_7881_() { return ModItems.MATCH.get(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Particles appear on every second client update, and each is given a small upward speed
        // of 0.005.
        if (m_9236_().f_46443_ && f_19797_ % 2 == 0) {
            m_9236_().m_7106_(ParticleTypes.f_175834_, m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0.005, 0);
        }
        if (!m_9236_().f_46443_ && f_19797_ > 60) m_146870_(); // burnt out before striking anything
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // A hit on a non-living entity skips the fire but still removes the match below.
        if (result.m_82443_() == m_19749_() || m_9236_().f_46443_) return;
        if (result.m_82443_() instanceof LivingEntity le) {
            if (m_19749_() instanceof ServerPlayer owner) {
                // Knockback is the match's motion scaled to 0.1, far gentler than the jerrycan's
                // 0.4.
                StandCombat.hit(owner, le, StandCombat.stand(owner), 3.0F,
                        m_20184_().m_82490_(0.1), false);
            }
            le.m_20254_(4);
            TheWorldAuLogic.ignite((ServerLevel) m_9236_(), le.m_20182_(), m_19749_());
        }
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (m_9236_().f_46443_) return;
        Vec3 hit = result.m_82450_();
        // Unlike the jerrycan's spill, the hit point is used as it is and not lowered to a whole
        // block height.
        TheWorldAuLogic.ignite((ServerLevel) m_9236_(), hit, m_19749_());
        m_146870_();
    }

    @Override
    protected float m_7139_() { return 0.035f; }
}
