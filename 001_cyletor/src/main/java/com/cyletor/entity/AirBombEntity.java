/*
 * Defines a thrown projectile with no gravity that eases to a stop while wobbling, and passes
 * every detonation to KillerQueenLogic.blast. Each update runs the inherited super.m_8119_() step,
 * then rescales and nudges the velocity. A block hit, a hit on any entity but the thrower, or the
 * 160-update timer all lead to explode, which blasts once and removes the entity.
 */
package com.cyletor.entity;

import com.cyletor.registry.ModEntities;
import com.cyletor.registry.ModItems;
import com.cyletor.stand.KillerQueenLogic;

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
 * An air bubble bomb: it drifts without gravity, slowing and wobbling as it goes,
 * and detonates on impact or on its own after eight seconds.
 */
public class AirBombEntity extends ThrowableItemProjectile {

    public AirBombEntity(EntityType<? extends AirBombEntity> type, Level level) { super(type, level); }

    public AirBombEntity(Level level, Player thrower) {
        super(ModEntities.AIR_BOMB.get(), thrower, level);
    }

    @Override
    protected Item m_7881_() { return ModItems.AIR_BUBBLE.get(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Scaling by 0.985 each update leaves about 0.74 of the speed after 20 updates. The sine
        // terms repeat about every 21 and 30 updates, so the sideways and vertical sway rarely
        // fall into step.
        Vec3 v = m_20184_().m_82490_(0.985).m_82520_(Math.sin(f_19797_ * 0.3) * 0.004,
                Math.sin(f_19797_ * 0.21) * 0.003, 0); // bobble in mid-air
        m_20256_(v);
        if (m_9236_().f_46443_ && f_19797_ % 3 == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123772_,
                    m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0, 0);
        }
        if (!m_9236_().f_46443_ && f_19797_ > 160) explode(null); // pops on its own after eight seconds
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // The thrower never sets off its own bubble. Any other entity does, but only a living one
        // is passed on as the direct hit.
        if (result.m_82443_() != m_19749_() && !m_9236_().f_46443_) {
            explode(result.m_82443_() instanceof LivingEntity le ? le : null);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!m_9236_().f_46443_) explode(null);
    }

    private void explode(LivingEntity directHit) {
        // Returns once m_213877_ is true, so a bubble that has already reached m_146870_ never
        // blasts a second time.
        if (m_213877_()) return;
        ServerPlayer owner = m_19749_() instanceof ServerPlayer sp ? sp : null;
        KillerQueenLogic.blast(owner, (ServerLevel) m_9236_(), m_20182_(),
                9.0F, 2.3, directHit, false);
        m_146870_();
    }

    @Override
    protected float m_7139_() { return 0.0f; } // an air bubble floats
}
