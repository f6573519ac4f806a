/*
 * Defines a thrown fuel can that hands its effects to TheWorldAuLogic. On a living target it
 * strikes through StandCombat.hit when the thrower is a ServerPlayer, calls soak, and spills at
 * the target's position. On a block it spills at the impact point. Both hit handlers act only on
 * the server and end by discarding the can, while the client draws a particle at its position on
 * every update.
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

/**
 * A thrown can of fuel. When it strikes a living entity it hits it on the owner's
 * behalf, soaks it and spills fuel where it stands; when it strikes a block it
 * spills its fuel at the point of impact.
 */
public class JerrycanEntity extends ThrowableItemProjectile {

    public JerrycanEntity(EntityType<? extends JerrycanEntity> type, Level level) { super(type, level); }

    public JerrycanEntity(Level level, Player thrower) {
        super(ModEntities.JERRYCAN.get(), thrower, level);
    }

    @Override
    protected Item m_7881_() { return ModItems.JERRYCAN.get(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_123780_,
                    m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // A hit on a non-living entity still ends at m_146870_ below, just without damage, soak or
        // spill.
        if (result.m_82443_() == m_19749_() || m_9236_().f_46443_) return;
        if (result.m_82443_() instanceof LivingEntity le) {
            if (m_19749_() instanceof ServerPlayer owner) {
                // The can's current motion, scaled to 0.4, is what StandCombat.hit receives
                // alongside the fixed 6.0 damage.
                StandCombat.hit(owner, le, StandCombat.stand(owner),
                        6.0F, m_20184_().m_82490_(0.4), true);
            }
            TheWorldAuLogic.soak(le, 260);
            TheWorldAuLogic.spill((ServerLevel) m_9236_(), le.m_20182_(), m_19749_());
        }
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (m_9236_().f_46443_) return;
        // Example: an impact at y = 63.995 on top of a floor becomes floor(64.005) = 64, so a
        // small rounding shortfall does not drop the spill one block. A side hit at y = 64.7 also
        // gives 64.
        Vec3 hit = result.m_82450_();
        // Pool the fuel at the floor level of the impact point.
        TheWorldAuLogic.spill((ServerLevel) m_9236_(),
                new Vec3(hit.f_82479_, Math.floor(hit.f_82480_ + 0.01), hit.f_82481_), m_19749_());
        m_146870_();
    }

    @Override
    protected float m_7139_() { return 0.05f; }
}
